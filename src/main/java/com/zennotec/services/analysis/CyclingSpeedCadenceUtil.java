/*
 * Turns Bluetooth Cycling Speed and Cadence measurements into wheel and crank results per device
 * address. parseCyclingSpeedCadenceMeasurement reads the flags byte and the optional wheel and
 * crank fields, then hands them to the two private parsers. Those parsers compare each sample with
 * the previous one kept in a per-address record and notify the one listener registered for that
 * address. Event times count in 1/1024 second. A wheel circumference is kept per address, defaults
 * to 20, and scales every distance and speed.
 */
package com.zennotec.services.analysis;

import android.bluetooth.BluetoothGattCharacteristic;

import com.zennotec.services.bean.CSC_CrankMeasurement;
import com.zennotec.services.bean.CSC_Record;
import com.zennotec.services.bean.CSC_WheelMeasurement;

import java.util.HashMap;
import java.util.Map;

public class CyclingSpeedCadenceUtil {
    private static final byte WHEEL_REVOLUTIONS_DATA_PRESENT = 0x01;
    private static final byte CRANK_REVOLUTION_DATA_PRESENT = 0x02;
    /**
     * Static maps shared by all callers, keyed by device address.
     */
    private static Map<String, CyclingSpeedCadenceListener> listenerMap = new HashMap<>();
    private static Map<String, CSC_Record> recordMap = new HashMap<>();
    private static Map<String, Integer> circumferenceMap = new HashMap<>();

    /**
     * Returns -1 for an address that has not been seen or set.
     */
    public static int getCircumference(String address) {
        if (!circumferenceMap.containsKey(address)) return -1;
        return circumferenceMap.get(address);
    }

    private static void parseCrankMeasurement(String address, int crankRevolutions, int crankEventTime) {
        if (!circumferenceMap.containsKey(address))
            circumferenceMap.put(address, 20);
        if (!recordMap.containsKey(address))
            recordMap.put(address, new CSC_Record());
        CSC_Record record = recordMap.get(address);
        // A negative last count means there is no earlier sample, so the first packet only primes
        // the record.
        if (record.getLastCrankRevolutions() >= 0) {
            // When the 16-bit time has wrapped, 65535 is added: a last time of 65000 and a current
            // time of 500 give (500 + 65535 - 65000) / 1024, about 1.01 seconds.
            float timeDelta = crankEventTime >= record.getLastCrankEventTime()
                    ? (crankEventTime - record.getLastCrankEventTime()) / 1024f
                    : (crankEventTime + 65535 - record.getLastCrankEventTime()) / 1024f;
            CSC_CrankMeasurement measurement = new CSC_CrankMeasurement();
            // Revolutions per minute: 2 crank turns over 1024 ticks, which is one second, give
            // 120.
            float cadence = (crankRevolutions - record.getLastCrankRevolutions()) * 60f / timeDelta;
            // A zero or negative cadence, such as from an unchanged count, sends nothing, but the
            // record is still updated below.
            if (cadence > 0) {
                measurement.crankCadence = (int) cadence;
                // Uses the wheel cadence stored by parseWheelMeasurement; the caller parses wheel
                // data first, so in a packet that carries both, the ratio uses that same packet's
                // wheel cadence.
                measurement.gearRatio = record.getWheelCadence() / cadence;
                if (listenerMap.containsKey(address)) listenerMap.get(address).onCSCCrankMeasurementChanged(measurement);
            }
        }
        record.setLastCrankRevolutions(crankRevolutions);
        record.setLastCrankEventTime(crankEventTime);
    }

    public static void parseCyclingSpeedCadenceMeasurement(String address, BluetoothGattCharacteristic chara) {
        int index = 0;

        if (!recordMap.containsKey(address)) {
            recordMap.put(address, new CSC_Record());
            // This also sets the circumference to 20 for a new address, so setCircumference must
            // be called after the first packet for its value to stay.
            circumferenceMap.put(address, 20);
        }

        byte flag = chara.getValue()[index];
        boolean wheelDataPresent = (flag & WHEEL_REVOLUTIONS_DATA_PRESENT) > 0;
        boolean crankDataPresent = (flag & CRANK_REVOLUTION_DATA_PRESENT) > 0;
        index++;
        if (wheelDataPresent) {
            // Wheel revolutions sit at offsets 1 to 4 and wheel time at 5 to 6; crank data follows
            // directly, or starts at offset 1 when no wheel data is present.
            int wheelRevolutions = chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, index);
            index += 4;
            int wheelEventTime = chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index);
            index += 2;
            parseWheelMeasurement(address, wheelRevolutions, wheelEventTime);
        }
        if (crankDataPresent) {
            int crankRevolutions = chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index);
            index += 2;
            int crankEventTime = chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index);
            index += 2;
            parseCrankMeasurement(address, crankRevolutions, crankEventTime);
        }
    }

    private static void parseWheelMeasurement(String address, int wheelRevolutions, int wheelEventTime) {
        if (!circumferenceMap.containsKey(address))
            circumferenceMap.put(address, 20);
        if (!recordMap.containsKey(address))
            recordMap.put(address, new CSC_Record());
        CSC_Record record = recordMap.get(address);
        // The first count seen is kept so that distance counts only from the first sample
        // recorded.
        if (record.getFirstWheelRevolutions() < 0)
            record.setFirstWheelRevolutions(wheelRevolutions);
        // A repeated event time means no new wheel event, so the sample is ignored and the record
        // stays unchanged.
        if (record.getLastWheelEventTime() != wheelEventTime) {//当最近一次 车轮事件时间 != 当前车轮事件时间时，执行
            if (record.getLastWheelRevolutions() >= 0) {//当最近一次的车轮转数 >= 0时，执行
                //计算车轮事件时间差
                float timeDelta = wheelEventTime >= record.getLastWheelEventTime() //当前车轮事件时间 >= 最近一次的车轮事件时间时，timeDelta = （当前车轮事件时间 - 最近一次的车轮事件时间）/1024f
                        ? (wheelEventTime - record.getLastWheelEventTime()) / 1024f
                        : (wheelEventTime + 65535 - record.getLastWheelEventTime()) / 1024f;
                //speed=波长*（当前车轮转数 - 最近一次车轮转数）/时间差；
                CSC_WheelMeasurement measurement = new CSC_WheelMeasurement();
                // For example, with circumference 20, 10 more turns over one second give a delta
                // of 0.2 and a speed of 0.2.
                float delta = (wheelRevolutions - record.getLastWheelRevolutions()) * circumferenceMap.get(address) / 1000f;
                // Total distance uses the device's cumulative count, while distance counts from
                // the first count recorded for this address.
                measurement.totlaDistance = (float) circumferenceMap.get(address) * wheelRevolutions / 1000f;
                measurement.distance = circumferenceMap.get(address) * (float) (wheelRevolutions - record.getFirstWheelRevolutions()) / 1000f;
                measurement.speed = delta / timeDelta;
                // Stored as revolutions per minute so that parseCrankMeasurement can compute the
                // gear ratio.
                record.setWheelCadence((wheelRevolutions - record.getLastWheelRevolutions()) * 60f / timeDelta);
                if (listenerMap.containsKey(address)) listenerMap.get(address).onCSCWheelMeasurementChanged(measurement);
            }
            record.setLastWheelRevolutions(wheelRevolutions);
            record.setLastWheelEventTime(wheelEventTime);
        }
    }

    public static void unregistered(String address) {
        if (listenerMap.containsKey(address)) {
            listenerMap.remove(address);
        }
    }

    /**
     * Replaces any listener already set for the address.
     */
    public static void registered(CyclingSpeedCadenceListener listener, String address) {
        if (listenerMap.containsKey(address)) {
            listenerMap.remove(address);
        }
        listenerMap.put(address, listener);
    }

    public static void setCircumference(int circumference, String address) {
        if (circumferenceMap.containsKey(address))
            circumferenceMap.remove(address);
        circumferenceMap.put(address, circumference);
    }

    public interface CyclingSpeedCadenceListener {
        void onCSCWheelMeasurementChanged(CSC_WheelMeasurement measurement);

        void onCSCCrankMeasurementChanged(CSC_CrankMeasurement measurement);
    }
}
