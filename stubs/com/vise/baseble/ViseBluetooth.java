// Stand-in for ViseBle's com.vise.baseble.ViseBluetooth: no registry serves it. The library hands
// out the BluetoothGatt of the connection it made itself; this app connects through its own
// BluetoothService and never through ViseBluetooth, so no gatt is held here (null, as in the
// library before it has connected).
package com.vise.baseble;

import android.bluetooth.BluetoothGatt;

public class ViseBluetooth {

    private static final ViseBluetooth INSTANCE = new ViseBluetooth();

    private BluetoothGatt bluetoothGatt;

    private ViseBluetooth() {
    }

    public static ViseBluetooth getInstance() {
        return INSTANCE;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }
}
