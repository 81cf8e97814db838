/*
 * Fans raw bytes from a custom read/write characteristic out to every registered listener,
 * together with the device address. Listeners are kept in one shared list. setListener appends, so
 * registering the same listener twice delivers each packet twice. unbind(listener) removes one
 * entry and unbind() removes them all.
 */
package com.zennotec.services.analysis;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;

public class CustomRWServiceUtil {
    public static ArrayList<CustomRWServiceListener> listeners = new ArrayList<>();

    public static void unbind(CustomRWServiceListener listener) {
        listeners.remove(listener);
    }

    public static void unbind() {
        listeners.clear();
    }

    public static void setListener(CustomRWServiceListener listener) {
        listeners.add(listener);
    }

    public static void parse(String address, byte[] data) {
        // The loop runs over a copy, so a listener may unbind itself during the callback and the
        // others still receive the data.
        for (CustomRWServiceListener listener : new ArrayList<>(listeners)) {
            listener.onDataChanged(address, data);
        }
    }

    /**
     * Passes the current value bytes of the characteristic.
     */
    public static void parse(String address, BluetoothGattCharacteristic chara) {
        for (CustomRWServiceListener listener : new ArrayList<>(listeners)) {
            listener.onDataChanged(address, chara.getValue());
        }
    }

    public interface CustomRWServiceListener {
        void onDataChanged(String address, byte[] data);
    }
}
