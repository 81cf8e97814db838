/*
 * Checks age (6–99), height (90–220 cm) and weight (10–200 kg), then computes the metrics in order
 * of need. BMI comes first, BMR from BMI, then body fat and two-leg impedance from BMR, and bone,
 * muscle, visceral fat and water from the rest. getBodyfatParameters returns 0 on success, 1 on an
 * impedance error, 2 for age, 3 for weight and 4 for height. Results are read from the public
 * fields afterwards.
 */
package com.fenroro.libHTBodyfat;

public class HTBodyfatGeneral {

	/**
	 * Output fields, filled only by getBodyfatParameters; fields it does not reach keep their
	 * previous values, which are 0 on a new object.
	 */
	public double ZTwoLegs;
	public double bodyfatPercentage;
	public double waterPercentage;
	public double muscleKg;
	public double boneKg;
	public double BMI;
	public int VFAL;
	public int BMR;

	private double weightKg;
	private double heightCm;
	private int age;
	private int sex;
	private int peopleType;
	private int impedance;

	public HTBodyfatGeneral(double weight, double height, int sex, int age, int peopleType, int impedance) {
		this.weightKg = weight;
		this.heightCm = height;
		this.age = age;
		this.sex = sex;
		this.peopleType = peopleType;
		this.impedance = impedance;
	}

	private int getParameters() {
		HTPeopleModel model = new HTPeopleModel(weightKg, heightCm, sex, age, peopleType, impedance);

		BMI bmi = new BMI(model);
		BMI = bmi.getValue();

		BMR bmr = new BMR(model);
		// BMR is an int here, and the same value feeds Bodyfat as a double and Impedance and Bone
		// as an int.
		BMR = bmr.getValue(BMI);

		Bodyfat bodyfat = new Bodyfat(model);
		bodyfatPercentage = bodyfat.getValue(BMR);

		Impedance zTwoLegs = new Impedance(model);
		ZTwoLegs = zTwoLegs.getValue(BMR);

		// 0:正常
		if (zTwoLegs.errorType == 0) {
			Bone bone = new Bone(model);
			boneKg = bone.getValue(BMR);

			Muscle muscle = new Muscle(model);
			muscleKg = muscle.getValue(bodyfatPercentage);

			Visceral visceral = new Visceral(model);
			VFAL = visceral.getValue(bodyfatPercentage);

			Water water = new Water(model);
			waterPercentage = water.getValue(bodyfatPercentage);
		} else {
			// On an impedance error, only BMR and bodyfatPercentage are reset; BMI and ZTwoLegs
			// keep what was just computed.
			BMR = 0;
			bodyfatPercentage = 0;
			return 1;
		}
		return 0;
	}

	public int getBodyfatParameters() {
		// Age is checked first, then height, then weight; e.g. age 5 with height 300 returns 2,
		// not 4.
		if ((age >= 6) && (age <= 99)) {
			if ((heightCm < 90) || (heightCm > 220)) {
				return 4;
			}
			if ((weightKg < 10) || (weightKg > 200)) {
				return 3;
			}
			return getParameters();
		}
		return 2;
	}
}
