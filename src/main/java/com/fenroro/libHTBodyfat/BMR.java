package com.fenroro.libHTBodyfat;

public class BMR {

	private HTPeopleModel peopleModel;

	protected BMR(HTPeopleModel peopleModel) {
		this.peopleModel = peopleModel;
	}

	/**
	 * The BMI is not needed: the rate comes from the lean mass that the impedance gives.
	 */
	protected int getValue(double BMI) {
		HTDownload download = new HTDownload();
		return download.computeBMR(peopleModel);
	}
}
