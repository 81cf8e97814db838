/*
 * Works out impedance from BMR, age and sex through HTDownload. A result of exactly 1 sets
 * errorType to 1, and HTBodyfatGeneral uses that to stop; errorType means something only after
 * getValue.
 */
package com.fenroro.libHTBodyfat;

public class Impedance {

	protected int errorType;

	private HTPeopleModel peopleModel;

	protected Impedance(HTPeopleModel peopleModel) {
		this.peopleModel = peopleModel;
	}

	protected double getValue(int BMR) {
		HTDownload download = new HTDownload();
		double value = download.computeImpedance(BMR, peopleModel.age, peopleModel.sex);
		if (value == 1) {
			errorType = 1;
		} else {
			errorType = 0;
		}
		return value;
	}
}
