/*
 * Works out muscle mass from body fat percentage and sex through HTDownload, then limits it to
 * 10–120.
 */
package com.fenroro.libHTBodyfat;

public class Muscle {

	private HTPeopleModel peopleModel;

	protected Muscle(HTPeopleModel peopleModel) {
		this.peopleModel = peopleModel;
	}

	protected double getValue(double bodyfat) {
		HTDownload download = new HTDownload();
		double value = download.computeMuscle(bodyfat, peopleModel.sex);
		value = peopleModel.checkValueOverflow(value, 10.0, 120.0);
		return value;
	}
}
