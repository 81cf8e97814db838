/*
 * Holds one person's inputs for the calculators. checkValueOverflow limits a value to [min, max];
 * e.g. 80 with limits 5 and 75 gives 75, while 3 gives 5.
 */
package com.fenroro.libHTBodyfat;

public class HTPeopleModel {

	protected int age;
	protected int sex;
	protected double weight; // kg
	protected double height; // cm
	protected int peopleType;
	protected int impedanceCoefficient;

	protected HTPeopleModel(double weight_kg, double height_cm, int sex, int age, int peopleType, int impedanceCoefficient) {
		this.weight = weight_kg;
		this.height = height_cm;
		this.age = age;
		this.sex = sex;
		this.peopleType = peopleType;
		this.impedanceCoefficient = impedanceCoefficient;
	}

	protected double checkValueOverflow(double value, double min, double max) {
		if (value < min) {
			value = min;
		}
		if (value > max) {
			value = max;
		}
		return value;
	}
}
