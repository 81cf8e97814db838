package com.zennotec.services.bean;

import java.util.Calendar;

/**
 * One glucose measurement as GlucoseUtil parses it. unit is 1 for mol/L and 0 for kg/L; type and
 * sampleLocation are the nibbles of the type/location byte.
 */
public class GlucoseRecord {
    public int sequenceNumber;
    public Calendar time;
    public int timeOffset;
    public float glucoseConcentration;
    public int unit;
    public int type;
    public int sampleLocation;
    public int status;

    /**
     * The measurement context that may follow a measurement with the same sequence number.
     * medicationUnit is 1 for litres and 0 for kilograms.
     */
    public static class MeasurementContext {
        public int carbohydrateId;
        public float carbohydrateUnits;
        public int meal;
        public int tester;
        public int health;
        public int exerciseDuration;
        public int exerciseIntensity;
        public int medicationId;
        public float medicationQuantity;
        public int medicationUnit;
        public float HbA1c;
    }
}
