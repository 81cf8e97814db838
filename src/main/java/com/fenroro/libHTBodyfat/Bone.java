/*
 * Works out bone mass from an int BMR and HTDownload.BONE_DECLINE_AGE, then limits it to 0.5–8.0.
 */
package com.fenroro.libHTBodyfat;

public class Bone {

	private HTPeopleModel peopleModel;

	protected Bone(HTPeopleModel peopleModel) {
		this.peopleModel = peopleModel;
	}

	protected double getValue(int BMR) {
		HTDownload download = new HTDownload();
		double value = download.computeBone(BMR, HTDownload.BONE_DECLINE_AGE); 
		value = peopleModel.checkValueOverflow(value, 0.5, 8.0);
		return value;
	}
}
