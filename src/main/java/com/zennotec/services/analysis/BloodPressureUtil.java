/*
 * Decodes the Bluetooth Blood Pressure Measurement and Intermediate Cuff Pressure characteristics
 * into bean objects and hands each to one shared listener. Both parsers read a flags byte whose
 * bit 0 is the unit, bit 1 marks a timestamp and bit 2 a pulse rate. They then walk an index
 * through the 2-byte SFLOAT fields, the optional 7-byte timestamp and the optional pulse rate.
 * setListener replaces the single listener and unbind clears it; results parsed while none is set
 * are discarded.
 */
package com.zennotec.services.analysis;

import android.bluetooth.BluetoothGattCharacteristic;

import com.zennotec.services.bean.BP_IntermediateCuffPressure;
import com.zennotec.services.bean.BP_Measurement;

import java.util.Calendar;

public class BloodPressureUtil {
    private static BloodPressureListener listener;


    public static void parseBloodPressureMeasurement(String address, BluetoothGattCharacteristic chara) {
        BP_Measurement measurement = new BP_Measurement();
        int index = 0;
        int flag = chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index++);

        // The unit is stored as the raw bit, 0 or 1, and the pressure values are not converted.
        measurement.unit = flag & 0x01;
        measurement.timestampPresent = (flag & 0x02) > 0;
        measurement.pulseRatePresent = (flag & 0x04) > 0;

        // Each SFLOAT takes two bytes, so systolic, diastolic and mean arterial pressure sit at
        // offsets 1, 3 and 5, and the timestamp, if present, starts at 7.
        measurement.systolic = chara.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, index);
        index += 2;
        measurement.diastolic = chara.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, index);
        index += 2;
        measurement.meanArterialPressure = chara.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, index);
        index += 2;

        // Without the timestamp flag the calendar keeps the time of parsing.
        Calendar calendar = Calendar.getInstance();
        if (measurement.timestampPresent) {
            calendar.set(Calendar.YEAR, chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index));
            index += 2;
            // The device sends months from 1 to 12 while Calendar counts from 0, hence the minus
            // one.
            calendar.set(Calendar.MONTH, chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index++) - 1);
            calendar.set(Calendar.DATE, chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index++));
            calendar.set(Calendar.HOUR_OF_DAY, chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index++));
            calendar.set(Calendar.MINUTE, chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index++));
            calendar.set(Calendar.SECOND, chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index++));
        }
        measurement.calendar = calendar;

        // With a timestamp the pulse rate is at offset 14, otherwise at offset 7; -1 marks that
        // none was sent.
        measurement.pulseRate = measurement.pulseRatePresent ? chara.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, index) : -1f;

        if (listener != null) listener.onBloodPressureMeasurementChanged(measurement);
    }

    public static void parseIntermediateCuffPressure(String address, BluetoothGattCharacteristic chara) {
        BP_IntermediateCuffPressure pressure = new BP_IntermediateCuffPressure();
        int index = 0;
        int flag = chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index++);

        pressure.unit = flag & 0x01;
        pressure.timestampPresent = (flag & 0x02) > 0;
        pressure.pulseRatePresent = (flag & 0x04) > 0;

        pressure.cuffPressure = chara.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, index);
        // Skips six bytes, past the cuff pressure and the two following 2-byte fields, which are
        // not read, so the timestamp again starts at offset 7 as in the full measurement.
        index += 6;

        Calendar calendar = Calendar.getInstance();
        if (pressure.timestampPresent) {
            calendar.set(Calendar.YEAR, chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index));
            index += 2;
            calendar.set(Calendar.MONTH, chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index++) - 1);
            calendar.set(Calendar.DATE, chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index++));
            calendar.set(Calendar.HOUR_OF_DAY, chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index++));
            calendar.set(Calendar.MINUTE, chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index++));
            calendar.set(Calendar.SECOND, chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index++));
        }
        pressure.calendar = calendar;

        pressure.pulseRate = pressure.pulseRatePresent ? chara.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, index) : -1f;

        if (listener != null) listener.onIntermediateCuffPressureChanged(pressure);
    }

    public static void unbind() {
        listener = null;
    }

    public static void setListener(BloodPressureListener listener) {
        BloodPressureUtil.listener = null;
        BloodPressureUtil.listener = listener;
    }

    public interface BloodPressureListener {
        void onBloodPressureMeasurementChanged(BP_Measurement measurement);

        void onIntermediateCuffPressureChanged(BP_IntermediateCuffPressure pressure);
    }
}
