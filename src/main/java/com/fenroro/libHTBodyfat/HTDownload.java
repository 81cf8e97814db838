package com.fenroro.libHTBodyfat;

/**
 * The body-composition formulas behind HTBodyfatGeneral's parts.
 * <p>
 * Lean (fat-free) mass comes from the leg-to-leg impedance with the sex- and age-specific
 * bioimpedance equation of Deurenberg et al. (1991):
 * FFM = 0.340 * H²/Z + 15.34 * H[m] + 0.273 * W - 0.127 * age + 4.56 * sex - 12.44
 * (H in cm, Z in ohm, W in kg, sex 1 = male, 0 = female). The basal metabolic rate is
 * Katch–McArdle's 370 + 21.6 * FFM, so the rate carries the lean mass to the later steps, which
 * read it back from there. Water is the fat-free mass's hydration of 73.2 % (Pace and Rathbun),
 * bone about 5.6 % of the fat-free mass (reference body), muscle the fat-free mass without bone.
 * <p>
 * computeBMR starts a computation: it keeps the person for the steps that need more than their
 * arguments (computeImpedance, computeBone, computeMuscle, computeVisceral). HTBodyfatGeneral
 * runs computeBMR first and the steps after it on one thread.
 */
public class HTDownload {

	/** Leg-to-leg impedances (ohm) accepted as a reading. */
	private static final int IMPEDANCE_MIN = 200;
	private static final int IMPEDANCE_MAX = 1500;

	private static final double KATCH_MCARDLE_BASE = 370.0;
	private static final double KATCH_MCARDLE_PER_KG = 21.6;
	private static final double HYDRATION = 0.732;
	private static final double BONE_SHARE = 0.056;
	/** Age after which bone mass falls; Bone passes the same to computeBone. */
	static final int BONE_DECLINE_AGE = 50;

	private static final ThreadLocal<HTPeopleModel> PEOPLE = new ThreadLocal<HTPeopleModel>();

	/**
	 * BMI: kg / m².
	 */
	protected double computeBMI(double weightKg, double heightCm) {
		double heightM = heightCm / 100.0;
		return weightKg / (heightM * heightM);
	}

	/**
	 * Basal metabolic rate (kcal/day) by Katch–McArdle from the impedance's lean mass; 0 when the
	 * impedance is no reading.
	 */
	protected int computeBMR(HTPeopleModel people) {
		PEOPLE.set(people);
		if (!isReading(people.impedanceCoefficient)) {
			return 0;
		}
		double heightM = people.height / 100.0;
		double ffm = 0.340 * people.height * people.height / people.impedanceCoefficient
				+ 15.34 * heightM
				+ 0.273 * people.weight
				- 0.127 * people.age
				+ 4.56 * (people.sex == 1 ? 1 : 0)
				- 12.44;
		return (int) Math.round(KATCH_MCARDLE_BASE + KATCH_MCARDLE_PER_KG * ffm);
	}

	/**
	 * Body fat (%) from the lean mass in the rate. Trained people (type 1 amateur, 2 professional
	 * athlete) carry more lean mass than the general-population equation gives for their
	 * impedance: 3 % more per level.
	 */
	protected double computeBodyfat(double BMR, double weightKg, int peopleType) {
		double ffm = leanMass(BMR, peopleType);
		return (weightKg - ffm) / weightKg * 100.0;
	}

	/**
	 * Bone mass (kg): the bone share of the lean mass (as in computeBodyfat), falling 0.5 % a year
	 * after declineAge.
	 */
	protected double computeBone(int BMR, int declineAge) {
		HTPeopleModel people = PEOPLE.get();
		return boneOf(leanMass(BMR, people.peopleType), people.age, declineAge);
	}

	/**
	 * The impedance (ohm), or 1 when there is no usable reading (no rate, or an impedance outside
	 * what a body gives).
	 */
	protected double computeImpedance(int BMR, int age, int sex) {
		int impedance = PEOPLE.get().impedanceCoefficient;
		if (BMR <= 0 || !isReading(impedance)) {
			return 1;
		}
		return impedance;
	}

	/**
	 * Muscle mass (kg): the fat-free mass without bone.
	 */
	protected double computeMuscle(double bodyfat, int sex) {
		HTPeopleModel people = PEOPLE.get();
		double ffm = people.weight * (100.0 - bodyfat) / 100.0;
		return ffm - boneOf(ffm, people.age, BONE_DECLINE_AGE);
	}

	/**
	 * Visceral fat level (whole levels, 1 and up): a plain linear estimate rising with body fat and
	 * age (scales without a waist measure have no published equation); women store less of their
	 * fat viscerally than men at the same percentage.
	 */
	protected double computeVisceral(double bodyfat) {
		HTPeopleModel people = PEOPLE.get();
		if (people.sex == 1) {
			return Math.round(0.55 * bodyfat + 0.08 * people.age - 5.0);
		}
		return Math.round(0.35 * bodyfat + 0.08 * people.age - 6.0);
	}

	/**
	 * Body water (% of weight): the hydration of the fat-free mass.
	 */
	protected double computeWater(double bodyfat, double weightKg) {
		double ffm = weightKg * (100.0 - bodyfat) / 100.0;
		return HYDRATION * ffm / weightKg * 100.0;
	}

	private static boolean isReading(int impedance) {
		return impedance >= IMPEDANCE_MIN && impedance <= IMPEDANCE_MAX;
	}

	private static double leanMass(double BMR, int peopleType) {
		double ffm = (BMR - KATCH_MCARDLE_BASE) / KATCH_MCARDLE_PER_KG;
		if (peopleType == 1 || peopleType == 2) {
			ffm = ffm * (1 + 0.03 * peopleType);
		}
		return ffm;
	}

	private static double boneOf(double ffm, int age, int declineAge) {
		double bone = BONE_SHARE * ffm;
		if (age > declineAge) {
			bone = bone * (1 - 0.005 * (age - declineAge));
		}
		return bone;
	}
}
