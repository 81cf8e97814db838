/*
 * An event is an int code plus a typed payload. The codes fall into groups: 1xx for device
 * support, 2xx for GATT connection, read and write results, 3xx for scanning, and 402 for a
 * connect failure. EventCode lists the codes for compile-time lint checks only, because SOURCE
 * retention leaves no trace at runtime.
 */
package com.zennotec.services.rxbus;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BLEEvents<T> {
    public static final int DEVICE_NOT_SUPPORT_SERVICE_OR_CHARA = 102;
    public static final int DEVICE_BLUETOOTH_SERVICES = 107;

    public static final int GATT_CONNECT_FAILURE = 402;
    public static final int GATT_CONNECT_DENIED = 216;

    public static final int GATT_CONNECTING = 201;
    public static final int GATT_CONNECTED = 202;
    public static final int GATT_DISCONNECTED = 203;
    public static final int GATT_SERVICES_DISCOVERED = 204;
    public static final int GATT_DATA_AVAILABLE = 205;
    public static final int GATT_DATA_CHANGED = 206;
    public static final int GATT_WRITE_SUCCESS = 207;
    public static final int GATT_WRITE_FAIL = 208;
    public static final int GATT_DEVICE_READY = 209;
    public static final int GATT_WRITE_DESC_SUCCESS = 210;
    public static final int GATT_WRITE_DESC_FIAL = 211;
    public static final int GATT_CHAR_CHANGED = 212;
    public static final int GATT_READ_CHAR_SUCCESS = 213;
    public static final int GATT_READ_CHAR_FIAL = 214;
    public static final int GATT_SERVICES_DISCOVERED_FAIL = 215;

    // scan
    public static final int SCAN_FEEDBACK_RESULT = 301;
    public static final int SCAN_SCANNED_DEVICE = 302;
    public static final int SCAN_SCANNED_TIMEOUT = 303;

    public static final int BLUETOOTH_DISABLED = 217;

    @IntDef({DEVICE_NOT_SUPPORT_SERVICE_OR_CHARA, DEVICE_BLUETOOTH_SERVICES, GATT_CONNECTING, GATT_CONNECTED,
            GATT_DISCONNECTED, GATT_SERVICES_DISCOVERED, GATT_DATA_AVAILABLE, GATT_DATA_CHANGED,
            GATT_WRITE_SUCCESS, GATT_WRITE_FAIL, GATT_DEVICE_READY, GATT_CONNECT_DENIED, GATT_WRITE_DESC_SUCCESS, GATT_WRITE_DESC_FIAL, GATT_CHAR_CHANGED,
            GATT_READ_CHAR_SUCCESS, GATT_READ_CHAR_FIAL, GATT_SERVICES_DISCOVERED_FAIL, GATT_CONNECT_FAILURE, SCAN_FEEDBACK_RESULT, SCAN_SCANNED_DEVICE, SCAN_SCANNED_TIMEOUT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventCode {
    }

    /**
     * Holds whatever the sender attached; it stays null unless it is set directly or through
     * setContent.
     */
    public T content;
    public int code;

    /**
     * Builds an event with only the payload set. The code stays at 0, which matches none of the
     * constants, so callers must assign code afterwards.
     */
    public static <O> BLEEvents<O> setContent(O t){
        BLEEvents<O> events = new BLEEvents<>();
        events.content = t;
        return events;
    }

    /**
     * The method declares its own T, separate from the class's, so the return type follows the
     * caller's assignment target. The cast is unchecked because of erasure, so a wrong type fails
     * with ClassCastException where the caller uses the value, not here.
     */
    public <T> T getContent() {
        return (T) content;
    }
}
