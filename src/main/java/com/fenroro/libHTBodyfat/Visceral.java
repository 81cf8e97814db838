/*
 * Works out the visceral fat level from body fat percentage, limits it to 1–60, and truncates it
 * to int; e.g. 12.9 gives 12.
 */
package com.fenroro.libHTBodyfat;

public class Visceral {

	private HTPeopleModel peopleModel;

	protected Visceral(HTPeopleModel peopleModel) {
		this.peopleModel = peopleModel;
	}

	protected int getValue(double bodyfat) {
		HTDownload download = new HTDownload();
		double value = download.computeVisceral(bodyfat);
		value = peopleModel.checkValueOverflow(value, 1.0, 60.0);
		return (int) value;
	}
}
