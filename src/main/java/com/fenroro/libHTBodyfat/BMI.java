/*
 * Holds one person's model and computes that person's BMI through HTDownload.
 */
package com.fenroro.libHTBodyfat;

public class BMI {

	private HTPeopleModel peopleModel;

	protected BMI(HTPeopleModel peopleModel) {
		this.peopleModel = peopleModel;
	}

	protected double getValue() {
		HTDownload download = new HTDownload();
		return download.computeBMI(peopleModel.weight, peopleModel.height);
	}
}
