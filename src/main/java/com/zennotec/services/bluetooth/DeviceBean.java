package com.zennotec.services.bluetooth;

/**
 * A scanned device as BluetoothScanner describes it: name, address and its service UUIDs as text.
 */
public class DeviceBean {
    private String name;
    private String address;
    private String uuids;

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUuids(String uuids) {
        this.uuids = uuids;
    }
}
