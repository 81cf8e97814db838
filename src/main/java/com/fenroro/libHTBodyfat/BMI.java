package com.fenroro.libHTBodyfat;

public class BMI {

	private HTPeopleModel peopleModel;

	protected BMI(HTPeopleModel peopleModel) {
		this.peopleModel = peopleModel;
	}

	protected double getValue() {
		HTDownload download = new HTDownload();
		return download.AA(peopleModel.weight, peopleModel.height);
	}
}
