/*
 * Works out water percentage from body fat percentage and weight through HTDownload, then limits
 * it to 35–75.
 */
package com.fenroro.libHTBodyfat;

public class Water {

	private HTPeopleModel peopleModel;

	protected Water(HTPeopleModel peopleModel) {
		this.peopleModel = peopleModel;
	}

	protected double getValue(double bodyfat) {
		HTDownload download = new HTDownload();
		double value = download.computeWater(bodyfat, peopleModel.weight);
		value = peopleModel.checkValueOverflow(value, 35.0, 75.0);
		return value;
	}
}
