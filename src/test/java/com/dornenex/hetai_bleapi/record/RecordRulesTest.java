/*
 * Plain JUnit checks of the rules behind the record screens, with no Android runner. They cover
 * BloodPressureUtils levels at each systolic and diastolic limit and the level names, and the
 * weight and body-fat states that StateMatrixUtils derives from height, sex and age.
 */
package com.dornenex.hetai_bleapi.record;

import com.dornenex.hetai_bleapi.utils.BloodPressureUtils;
import com.dornenex.hetai_bleapi.utils.StateMatrixUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The rules the record screens show: blood-pressure levels and the body-fat states. */
public class RecordRulesTest {

    @Test
    public void bloodPressureLevelsChangeJustAboveEachLimitAndTakeTheHigherOfBoth() {
        // Pairs of {systolic, expected level}, with diastolic fixed at 60 (level 0) so systolic
        // alone decides. The level rises one above each limit: 120, 130, 140, 160 and 180.
        int[][] systolic = {{120, 0}, {121, 1}, {130, 1}, {131, 2}, {140, 2}, {141, 3}, {160, 3}, {161, 4}, {180, 4}, {181, 5}};
        for (int[] s : systolic) {
            assertEquals("systolic " + s[0], s[1], BloodPressureUtils.getLevel(s[0], 60));
        }
        // Systolic is fixed at 100, which is level 0, so diastolic alone decides; its limits are
        // 80, 85, 90, 100 and 110.
        int[][] diastolic = {{80, 0}, {81, 1}, {85, 1}, {86, 2}, {90, 2}, {91, 3}, {100, 3}, {101, 4}, {110, 4}, {111, 5}};
        for (int[] d : diastolic) {
            assertEquals("diastolic " + d[0], d[1], BloodPressureUtils.getLevel(100, d[0]));
        }
        assertEquals("MILD_HTN", BloodPressureUtils.getLevelString(125, 95));
        // 165 gives level 4 while 70 gives 0, so level 4 is named MODERATE_HTN.
        assertEquals("MODERATE_HTN", BloodPressureUtils.getLevelString(165, 70));
        assertEquals(3, BloodPressureUtils.getLevel("MILD_HTN"));
    }

    @Test
    public void bodyFatStatesFollowTheGatesForHeightSexAndAge() {
        // 175 cm: BMI 18.5, 24 and 28 give 56.7, 73.5 and 85.8 kg
        double lean = Double.valueOf(StateMatrixUtils.GetItem1NumFst(175));
        double standard = Double.valueOf(StateMatrixUtils.GetItem1NumSec(175));
        double over = Double.valueOf(StateMatrixUtils.GetItem1NumTrd(175));
        assertEquals(85.8, over, 0);
        // 56.6 is just under the lean gate of 56.7. Each later case sits exactly on a gate and
        // already takes the next state, so gates are inclusive lower bounds.
        assertEquals("偏瘦", StateMatrixUtils.weightStateMatrix(56.6f, lean, standard, over));
        assertEquals("标准", StateMatrixUtils.weightStateMatrix(56.7f, lean, standard, over));
        assertEquals("微胖", StateMatrixUtils.weightStateMatrix(73.5f, lean, standard, over));
        assertEquals("肥胖", StateMatrixUtils.weightStateMatrix(85.8f, lean, standard, over));
        // a man under 40: 11, 17 and 22 %; a woman of 60 or more: 23, 30 and 37 %
        assertEquals("标准", StateMatrixUtils.bodyFatStateMatrix(16.9f, StateMatrixUtils.GetItem3GatesNum(1, 30)));
        // 17.0 is exactly the second gate for (1, 30), so it moves up from 16.9's state.
        assertEquals("微胖", StateMatrixUtils.bodyFatStateMatrix(17.0f, StateMatrixUtils.GetItem3GatesNum(1, 30)));
        assertEquals("标准", StateMatrixUtils.bodyFatStateMatrix(29.9f, StateMatrixUtils.GetItem3GatesNum(0, 65)));
        assertEquals("肥胖", StateMatrixUtils.bodyFatStateMatrix(37.0f, StateMatrixUtils.GetItem3GatesNum(0, 65)));
    }
}
