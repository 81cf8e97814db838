/*
 * Delivers battery level readings to listeners kept per device address, at most one listener per
 * address. parseBattery reads the first byte of the characteristic as an unsigned value from 0 to
 * 255 and calls the listener for that address; the reading is dropped when none is registered.
 */
package com.zennotec.services.analysis;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.HashMap;
import java.util.Map;

public class BatteryUtil {
    private static Map<String, BatteryListener> listenerMap = new HashMap<>();

    public static void parseBattery(String address, BluetoothGattCharacteristic chara) {
        int battery = chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        if (listenerMap.containsKey(address)) {
            listenerMap.get(address).onBatteryChanged(battery);
        }
    }

    /**
     * A later registration for the same address replaces the earlier listener.
     */
    public static void registered(BatteryListener listener, String address) {
        if (listenerMap.containsKey(address)) {
            listenerMap.remove(address);
        }
        listenerMap.put(address, listener);
    }

    public static void unregistered(String address) {
        if (listenerMap.containsKey(address)) {
            listenerMap.remove(address);
        }
    }


    public interface BatteryListener {
        void onBatteryChanged(int battery);
    }
}
