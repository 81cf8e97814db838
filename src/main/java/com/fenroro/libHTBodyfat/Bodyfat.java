/*
 * Works out body fat percentage from BMR, weight and people type through HTDownload, then limits
 * it to 5–75.
 */
package com.fenroro.libHTBodyfat;

public class Bodyfat {

	private HTPeopleModel peopleModel;

	protected Bodyfat(HTPeopleModel peopleModel) {
		this.peopleModel = peopleModel;
	}

	protected double getValue(double BMR) {
		HTDownload download = new HTDownload();
		double value = download.computeBodyfat(BMR, peopleModel.weight, peopleModel.peopleType);
		value = peopleModel.checkValueOverflow(value, 5.0, 75.0);
		return value;
	}
}
