/*
 * Defines string key constants for device attributes, connection state, services and
 * characteristics, definition version, device data and online status; the class holds only these
 * values.
 */
package com.dornenex.hetai_bleapi.rxbus;

public class EventKey {

    public static final String EXTRA_DEVICE_ADDR = "device_addr";
    public static final String EXTRA_DEVICE_NAME = "device_name";
    public static final String EXTRA_COMPANY_ID = "company_id";
    public static final String EXTRA_DEVICE_TYPE = "device_type";
    public static final String EXTRA_CONNECT_STATE = "connect_status";
    public static final String EXTRA_SERVICES = "services";
    public static final String EXTRA_CHARACTERISTICS = "characteristics";

    public static final String EXTRA_DEF_VERSION = "def_version";
    /**
     * Its value differs from the value of EXTRA_DEVICE_ADDR in case and spelling, so the two are
     * separate keys.
     */
    public static final String DEVICE_ADDRESS = "Device_Address";
    public static final String EXTRA_DEV_DATA = "dev_data";

    public static final String MQTT_ONLINE_STATUS = "online_status";
    public static final String MQTT_DEVICE_ID = "dev_id";

}
