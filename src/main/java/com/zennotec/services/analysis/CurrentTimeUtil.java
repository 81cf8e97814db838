/*
 * Formats a Bluetooth date-time value as text and passes it to one static listener. parseTime
 * reads a 2-byte year at offset 0 and single bytes for month, day, hour, minute and second at
 * offsets 2 to 6, joining them without zero padding. The month is written one lower than the byte
 * received. setListener replaces the listener and unbind clears it; without a listener the text is
 * dropped, and because the field is public it can also be set directly.
 */
package com.zennotec.services.analysis;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.zennotec.services.bean.BP_IntermediateCuffPressure;
import com.zennotec.services.bean.BP_Measurement;

public class CurrentTimeUtil {
    public static TimeListener listener;

    public static void parseTime(String address, BluetoothGattCharacteristic chara) {
        Log.d("CurrentTimeUtil", "chara:" + chara);
        int index = 0;
        // A month byte of 3 appears as 2, and a minute byte of 5 appears as "5", not "05".
        String time = chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index) + "-"//yyyy-
                + (chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index + 2) - 1) + "-"//MM-
                + chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index + 3) + " "//dd
                + chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index + 4) + ":"//hh:
                + chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index + 5) + ":"//mm:
                + chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index + 6);//ss

        if (listener != null) listener.onTimeChanged(time);
    }

    public static void unbind() {
        listener = null;
    }

    public static void setListener(TimeListener listener) {
        CurrentTimeUtil.listener = null;
        CurrentTimeUtil.listener = listener;
    }

    public interface TimeListener {
        void onTimeChanged(String time);
    }

    public interface BloodPressureListener {
        void onBloodPressureMeasurementChanged(BP_Measurement measurement);

        void onIntermediateCuffPressureChanged(BP_IntermediateCuffPressure pressure);
    }
}
