/*
 * Holds the state every device shares and reports connection changes to registered listeners;
 * subclasses supply initDevice and parseData. setConnect is the only place that changes the flag
 * and notifies. reset goes through setConnect, so clearing a device also tells listeners it is
 * disconnected.
 */
package com.dornenex.hetai_bleapi.device;

import com.zennotec.services.bean.CustomRWService;

import java.util.ArrayList;
import java.util.List;

/**
 * device虚拟父类
 */
public abstract class Device {

    // 保存对应服务的服务id及read、write信息
    protected CustomRWService deviceServiceUUID;

    // 名称
    protected String name;

    // 版本
    protected int version = -1;

    // 是否已经连接上
    protected boolean isConnect = false;

    // mac地址
    protected String macAddress;

    public CustomRWService getDeviceServiceUUID() {
        return deviceServiceUUID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
        // Listeners are called synchronously in registration order, even when the value has not
        // changed.
        for (OnDeviceStateChangedListener l : stateChangedListeners) {
            l.onConnectStateChanged(connect);
        }
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void reset() {
        name = null;
        macAddress = null;
        // Returns version to -1, the value it has before any setVersion.
        version = -1;
        setConnect(false);
    }

    /**
     * 初始化设备
     */
    public abstract void initDevice();

    /**
     * 解析称返回的数据
     */
    public abstract void parseData(byte[] bytes);

    /**
     * 存放接口的数组
     */
    private List<OnDeviceStateChangedListener> stateChangedListeners = new ArrayList<>();

    public void addStateChangedListener(OnDeviceStateChangedListener listener) {
        // Duplicates are not checked, so a listener added twice is notified twice, and remove
        // takes out one occurrence per call.
        stateChangedListeners.add(listener);
    }

    public void removeStateChangedListener(OnDeviceStateChangedListener listener) {
        stateChangedListeners.remove(listener);
    }

    /**
     *
     * 用于为外界提供当前蓝牙设备的连接状态
     */
    public interface OnDeviceStateChangedListener {
        void onConnectStateChanged(boolean connect);
    }

}
