/*
 * Checks HTBodyfatGeneral's body composition results and return codes against fixed inputs. Each
 * test builds the calculator through compute, calls getBodyfatParameters, and reads the public
 * result fields only after that call. The first test checks a plausible adult and how sex and
 * impedance shift body fat. The second test checks the error code for missing impedance and for
 * each out-of-range input.
 */
package com.dornenex.hetai_bleapi.core;

import com.fenroro.libHTBodyfat.HTBodyfatGeneral;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** HTBodyfatGeneral as BodyFatDevice uses it: (weight, height, sex, age, people type, impedance). */
public class BodyFatComputationTest {

    /**
     * The people-type argument is always 0, so each test varies only weight, height, sex, age and
     * impedance.
     */
    private static HTBodyfatGeneral compute(double weight, double height, int sex, int age, int impedance) {
        return new HTBodyfatGeneral(weight, height, sex, age, 0, impedance);
    }

    private static void assertBetween(double min, double value, double max) {
        assertTrue(value + " not in [" + min + ", " + max + "]", value >= min && value <= max);
    }

    @Test
    public void normalAdultGivesPlausibleComposition() {
        // Sex 1 is the "man" case. BMI is 70 / 1.75² = 22.86, which is within 0.05 of 22.9.
        HTBodyfatGeneral man = compute(70, 175, 1, 30, 500);
        assertEquals(0, man.getBodyfatParameters());
        assertEquals(22.9, man.BMI, 0.05);
        assertBetween(12, man.bodyfatPercentage, 25);
        assertBetween(50, man.waterPercentage, 65);
        assertBetween(45, man.muscleKg, 60);
        assertBetween(2, man.boneKg, 4);
        assertBetween(1400, man.BMR, 1800);
        assertBetween(1, man.VFAL, 15);
        // ZTwoLegs holds exactly the impedance that was passed in.
        assertEquals(500, man.ZTwoLegs, 0);
        // fat, bone and muscle make up the weight
        assertEquals(70, 70 * man.bodyfatPercentage / 100 + man.boneKg + man.muscleKg, 0.01);

        HTBodyfatGeneral woman = compute(70, 175, 0, 30, 500);
        assertEquals(0, woman.getBodyfatParameters());
        assertTrue(woman.bodyfatPercentage > man.bodyfatPercentage);
        HTBodyfatGeneral higherImpedance = compute(70, 175, 1, 30, 700);
        // The return code is ignored here because only the body fat field is compared.
        higherImpedance.getBodyfatParameters();
        assertTrue(higherImpedance.bodyfatPercentage > man.bodyfatPercentage);
    }

    @Test
    public void missingImpedanceAndOutOfRangeInputsGiveTheirCodes() {
        // Impedance 0 returns code 1 and leaves body fat and BMR at 0, yet BMI is still filled in.
        HTBodyfatGeneral noImpedance = compute(70, 175, 1, 30, 0);
        assertEquals(1, noImpedance.getBodyfatParameters());
        assertEquals(0, noImpedance.bodyfatPercentage, 0);
        assertEquals(0, noImpedance.BMR);
        assertEquals(22.9, noImpedance.BMI, 0.05);

        // Age 5 and 100 give 2, weight 9 and 201 give 3, and height 89 and 221 give 4. This shows
        // only that these values fall outside the accepted ranges.
        assertEquals(2, compute(70, 175, 1, 5, 500).getBodyfatParameters());
        assertEquals(2, compute(70, 175, 1, 100, 500).getBodyfatParameters());
        assertEquals(3, compute(9, 175, 1, 30, 500).getBodyfatParameters());
        assertEquals(3, compute(201, 175, 1, 30, 500).getBodyfatParameters());
        assertEquals(4, compute(70, 89, 1, 30, 500).getBodyfatParameters());
        assertEquals(4, compute(70, 221, 1, 30, 500).getBodyfatParameters());
        // age is checked first, then height, then weight
        assertEquals(2, compute(300, 300, 1, 5, 500).getBodyfatParameters());
        assertEquals(4, compute(300, 300, 1, 30, 500).getBodyfatParameters());
    }
}
