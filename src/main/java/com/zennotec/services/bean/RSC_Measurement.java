/*
 * Public-field holder for speed, cadence, stridenLen, distance and an activity code; the constants
 * define activity codes 0, 1 and -1.
 */
package com.zennotec.services.bean;

public class RSC_Measurement {
    public float speed;
    public int cadence;
    public float stridenLen;
    public float distance;
    public int activity;
    public static final int ACTIVITY_WALKING = 0,
            ACTIVITY_RUNNING = 1,
            NOT_AVAILABLE = -1;
}
