/*
 * Plain storage between samples: the getters and setters store and return values as given, with no
 * checks or calculations.
 */
package com.zennotec.services.bean;

/**
 * Last cycling speed and cadence sample of one device. Revolution counts and event times start at
 * -1, meaning no sample yet; the wheel cadence (revolutions per minute) starts at 0.
 */
public class CSC_Record {
    /**
     * Kept apart from lastWheelRevolutions, so the first value stays as later samples overwrite
     * the last one.
     */
    private int firstWheelRevolutions = -1;
    private int lastWheelRevolutions = -1;
    private int lastWheelEventTime = -1;
    /**
     * Stored as a float rather than an int like the counts and times, so it can hold a fractional
     * rate.
     */
    private float wheelCadence = 0;
    private int lastCrankRevolutions = -1;
    /**
     * As with the wheel, -1 here stays until a sample is stored.
     */
    private int lastCrankEventTime = -1;

    public int getFirstWheelRevolutions() {
        return firstWheelRevolutions;
    }

    public void setFirstWheelRevolutions(int firstWheelRevolutions) {
        this.firstWheelRevolutions = firstWheelRevolutions;
    }

    public int getLastWheelRevolutions() {
        return lastWheelRevolutions;
    }

    public void setLastWheelRevolutions(int lastWheelRevolutions) {
        this.lastWheelRevolutions = lastWheelRevolutions;
    }

    public int getLastWheelEventTime() {
        return lastWheelEventTime;
    }

    public void setLastWheelEventTime(int lastWheelEventTime) {
        this.lastWheelEventTime = lastWheelEventTime;
    }

    public float getWheelCadence() {
        return wheelCadence;
    }

    public void setWheelCadence(float wheelCadence) {
        this.wheelCadence = wheelCadence;
    }

    public int getLastCrankRevolutions() {
        return lastCrankRevolutions;
    }

    public void setLastCrankRevolutions(int lastCrankRevolutions) {
        this.lastCrankRevolutions = lastCrankRevolutions;
    }

    public int getLastCrankEventTime() {
        return lastCrankEventTime;
    }

    public void setLastCrankEventTime(int lastCrankEventTime) {
        this.lastCrankEventTime = lastCrankEventTime;
    }
}
