/*
 * Carries one bus message as an int code plus untyped content, and lists the codes that
 * subscribers filter on. setContent builds a message whose code stays 0, and getContent casts the
 * content to whatever type the caller assigns it to.
 */
package com.dornenex.hetai_bleapi.rxbus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Events<T> {


    public static final int RETURN_MAIN_ACTIVITY = 1;//返回主界面

    public static final int DEVICE_NOT_SUPPORT_UART = 102;
    public static final int DEVICE_BLUETOOTH_SERVICES = 107;

    public static final int GATT_CONNECTING = 201;
    public static final int GATT_CONNECTED = 202;
    public static final int GATT_DISCONNECTED = 203;
    public static final int GATT_SERVICES_DISCOVERED = 204;
    public static final int GATT_DATA_AVAILABLE = 205;
    public static final int GATT_DATA_CHANGED = 206;

    public static final int DEVICE_UPDATE_COMPLETE = 101;

    public static final int MQTT_DEVICE_CHANGE = 401;
    public static final int MQTT_DEVICE_ONLINE = 402;
    public static final int MQTT_MESSAGE = 403;
    public static final int MQTT_ADD_DEVICE = 404;

    public static final int DEVICE_ADDED = 104;
    public static final int DEVICE_SCANNED = 105;

    public static final int SCAN_FEEDBACK_RESULT = 301;


    public int code;
    public T content;


    public static <O> Events<O> setContent(O o) {
        Events<O> events = new Events<>();
        events.content = o;
        return events;
    }


    /**
     * This T is the method's own type parameter, not the class's, so the unchecked cast lets a
     * mismatched type fail only where the result is used, with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T getContent() {
        return (T) content;
    }



    @Retention(RetentionPolicy.SOURCE)
    public @interface EventCode {

    }
}
