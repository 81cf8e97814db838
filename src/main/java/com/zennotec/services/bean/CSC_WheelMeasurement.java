/*
 * Public-field holder for three floats: totlaDistance, speed and distance.
 */
package com.zennotec.services.bean;

public class CSC_WheelMeasurement {
    public float totlaDistance;
    public float speed;
    public float distance;
}
