/*
 * Public-field holder for a cuff pressure, its unit code, and a calendar and pulse rate each
 * paired with a boolean flag.
 */
package com.zennotec.services.bean;

import java.util.Calendar;

public class BP_IntermediateCuffPressure {
    /**
     * current cuff pressure
     */
    public float cuffPressure;
    public int unit;
    public boolean timestampPresent;
    public boolean pulseRatePresent;
    public Calendar calendar;
    public float pulseRate;
}
