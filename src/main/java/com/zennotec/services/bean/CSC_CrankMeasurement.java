/*
 * Public-field holder for an integer crank cadence and a float gear ratio.
 */
package com.zennotec.services.bean;

public class CSC_CrankMeasurement {
    public int crankCadence;
    public float gearRatio;
}
