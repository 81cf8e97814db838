/*
 * Public-field holder for systolic, diastolic and mean pressure values, a unit code, and a
 * calendar and pulse rate, each with a matching boolean flag.
 */
package com.zennotec.services.bean;

import java.util.Calendar;

public class BP_Measurement {
    public float systolic;
    public float diastolic;
    public float meanArterialPressure;
    public int unit;
    public boolean timestampPresent;
    public boolean pulseRatePresent;
    public Calendar calendar;
    public float pulseRate;
}
