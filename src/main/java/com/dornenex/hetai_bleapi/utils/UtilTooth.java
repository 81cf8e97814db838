package com.dornenex.hetai_bleapi.utils;

import java.math.BigDecimal;

/**
 * Rounding and BMI helpers for the body-fat scale.
 */
public class UtilTooth {

    /**
     * @return the value rounded half up to one decimal
     */
    public static double keep1Point3(double value) {
        return BigDecimal.valueOf(value).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * @return the value rounded half up to one decimal
     */
    public static float myround(float value) {
        return new BigDecimal(Float.toString(value)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * @param weightKg weight in kg
     * @param heightM  height in metres
     * @return weight / height²
     */
    public static float countBMI2(float weightKg, float heightM) {
        return weightKg / (heightM * heightM);
    }
}
