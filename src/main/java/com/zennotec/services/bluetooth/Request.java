/*
 * One unit of GATT work: an operation type, the characteristic it targets and an optional payload.
 */
package com.zennotec.services.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One queued GATT operation of BluetoothService's setup: what to do and on which characteristic;
 * value is the payload of a write.
 */
public class Request {

    public enum Type {
        READ,
        WRITE,
        ENABLE_NOTIFICATIONS,
        ENABLE_INDICATIONS
    }

    /**
     * All three fields are final, so a request does not change once built; the constructor keeps
     * the byte array it is given rather than copying it.
     */
    public final Type type;
    public final BluetoothGattCharacteristic characteristic;
    public final byte[] value;

    /**
     * Private, so requests come only from the static factories.
     */
    private Request(Type type, BluetoothGattCharacteristic characteristic, byte[] value) {
        this.type = type;
        this.characteristic = characteristic;
        this.value = value;
    }

    public static Request newReadRequest(BluetoothGattCharacteristic characteristic) {
        // Read and enable requests carry no payload, so value is null.
        return new Request(Type.READ, characteristic, null);
    }

    public static Request newEnableNotificationsRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(Type.ENABLE_NOTIFICATIONS, characteristic, null);
    }

    public static Request newEnableIndicationsRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(Type.ENABLE_INDICATIONS, characteristic, null);
    }
}
