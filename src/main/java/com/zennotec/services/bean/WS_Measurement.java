/*
 * Public-field holder for a units code, calendar, weight, height, integer bmi and userId.
 */
package com.zennotec.services.bean;

import java.util.Calendar;

public class WS_Measurement {
    public int units;
    public Calendar calendar;
    public float weight;
    public float height;
    public int bmi;
    public int userId;
}
