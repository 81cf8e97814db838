/*
 * A bound service that finds and connects the blood-pressure monitor and the body-fat scale, and
 * routes their data. Binding runs initServiceConfig, which registers both devices' services,
 * installs the scan filter, subscribes to data callbacks and registers a local broadcast receiver;
 * onUnbind undoes the last two. startSearch sets searchMode, which both the scan filter and the
 * timeout handling read. A match stores the name and MAC on the device singleton, and later data
 * and link events are routed by comparing their MAC against those values.
 */
package com.dornenex.hetai_bleapi.device;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.IntDef;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.dornenex.hetai_bleapi.HealthApplication;
import com.zennotec.services.analysis.CustomRWServiceUtil;
import com.zennotec.services.bluetooth.BluetoothScanner;
import com.zennotec.services.bluetooth.ServiceManager;
import com.orhanobut.logger.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * 设备管理类，提供为功能模块所使用的接口，功能模块可通过bind这个Service来使用这里提供的接口来完成BLE设备的连接操作
 */
public class DeviceService extends Service implements CustomRWServiceUtil.CustomRWServiceListener {

    /**
     * 是否在体脂称的Actiivty，主要用于控制扫描超时的处理
     * 入参（true=在，false=不在）
     */
    private boolean isInBodyFatActivity = false;

    /**
     * 标记当前扫描模式
     * 参数（1=在扫描血压仪，2=在扫描体脂称）
     */
    private int searchMode = -1;

    /**
     * 对血压仪的引用
     */
    private BloodPressureDevice bpDevice;
    /**
     * 对体脂称的引用
     */
    private BodyFatDevice bfDevice;

    /**
     * 搜索血压仪模式
     */
    public static final int MODE_BLOOD_PRESSURE = 1;
    /**
     * 搜索体脂称模式
     */
    public static final int MODE_BODY_FAT = 2;

    /**
     * Source-only annotation, so lint checks the allowed modes at compile time; nothing enforces
     * them at run time.
     */
    @IntDef({MODE_BLOOD_PRESSURE, MODE_BODY_FAT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeCode {
    }

    private ScanTimeoutListener listener;

    /**
     * 例行对象初始化
     */
    public DeviceService() {
        // Both fields point at the process-wide singletons, so data parsed here reaches the
        // listeners that screens register on those same instances.
        bpDevice = BloodPressureDevice.getInstance();
        bfDevice = BodyFatDevice.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Config runs before the binder is returned, so the filter and receiver are in place
        // before a client can call startSearch.
        initServiceConfig();
        return mBinder;
    }

    /**
     * 初始化要连接的设备id，配置扫描规则，启动广播接收器
     */
    private void initServiceConfig() {
        // 激活需要远程连接的服务
        ServiceManager.addService(bpDevice.getDeviceServiceUUID());
        ServiceManager.addService(bfDevice.getDeviceServiceUUID());

        //通过此处设置的扫描规则
        BluetoothScanner.setAnalysis(new BluetoothScanner.ScanResultsAnalysis() {
            @Override
            public boolean isSupport(ScanResult result) {

                if (searchMode == MODE_BLOOD_PRESSURE) {
                    // Only the first manufacturer entry is checked. A result with no scan record
                    // or no manufacturer data is not the monitor.
                    SparseArray<byte[]> byteMap = result.getScanRecord() == null ? null
                            : result.getScanRecord().getManufacturerSpecificData();
                    if (byteMap == null) {
                        return false;
                    }

                    // 厂商id按小端序取出后比较
                    String companyId = Integer.toHexString(byteMap.keyAt(0));
                    while (companyId.length() < 4) {
                        companyId = "0" + companyId;
                    }
                    companyId = companyId.substring(2) + companyId.substring(0, 2);
                    if (companyId.equals("7676")) {
                        // The payload needs at least three bytes. Bytes 1 and 2 form a
                        // little-endian product value, so 10 00 gives 0x0010, padded to "0010",
                        // the accepted code.
                        byte[] ret = byteMap.get(byteMap.keyAt(0));
                        int firstByte = ret[0] & 0xFF;
                        int lowByte = ret[1] & 0xFF;
                        int highByte = ret[2] & 0xFF;
                        int productValue = (highByte << 8) | lowByte;
                        String productCode = Integer.toHexString(productValue);
                        while (productCode.length() < 4) {
                            productCode = "0" + productCode;
                        }

                        if (productCode.equals("0010")) {
                            // Search stops before connecting. Name and MAC are stored so the
                            // connected, ready and data callbacks can be matched to this device.
                            HealthApplication.bluetoothService.stopSearch();
                            HealthApplication.bluetoothService.connect(result.getDevice().getAddress());
                            bpDevice.setName(result.getDevice().getName());
                            bpDevice.setMacAddress(result.getDevice().getAddress());
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else if (searchMode == MODE_BODY_FAT) {

                    BluetoothDevice device = result.getDevice();
                    // Only the advertised name identifies the scale; a device without a name is
                    // skipped.
                    if (device.getName() != null && device.getName().equals("Health Scale")) {
                        HealthApplication.bluetoothService.stopSearch();
                        HealthApplication.bluetoothService.connect(device.getAddress());
                        bfDevice.setName(device.getName());
                        bfDevice.setMacAddress(device.getAddress());
                    }
                }
                // The scale branch connects but still returns false. Every result also returns
                // false while searchMode is neither mode, including -1 before any startSearch.
                return false;
            }
        });
        //设置监听
        CustomRWServiceUtil.setListener(this);

        // Each of these actions carries the device MAC in the "Device_Address" extra, which
        // onReceive compares against both devices.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zennotec.ble.connected");
        filter.addAction("com.zennotec.ble.disconnected");
        filter.addAction("com.zennotec.ble.already");
        filter.addAction("com.zennotec.ble_scan_timeout");
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(receiver, filter);
    }

    /**
     * Single listener, used only for monitor-mode scan timeouts; a new call replaces the old one.
     */
    public void setListener(ScanTimeoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDataChanged(String macAddress, byte[] bytes) {
        // The scale is checked first, so it would receive the bytes if both devices held the same
        // MAC; bytes from any other MAC are dropped.
        if (bfDevice.getMacAddress() != null && macAddress.equals(bfDevice.getMacAddress())) {

            bfDevice.parseData(bytes);//解析数据

        } else if (bpDevice.getMacAddress() != null && macAddress.equals(bpDevice.getMacAddress())) {

            bpDevice.parseData(bytes);
        }
    }

    // 服务与功能模块连接的桥梁
    private final IBinder mBinder = new LocalBinder();

    /**
     * Clients in the same process cast the IBinder from onBind to this class and call getService
     * to reach the service instance directly.
     */
    public class LocalBinder extends Binder {
        public DeviceService getService() {
            // 返回当前实例对象，使用此对象获取该服务提供的各种方法
            return DeviceService.this;
        }
    }

    /**
     * 设置是否处在体脂称Activity
     *
     * @param is
     */
    public void setInBodyFatActivity(boolean is) {
        // Read only when a scale scan times out, to decide whether to search again.
        isInBodyFatActivity = is;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the data listener and the receiver set up in initServiceConfig; nothing is
        // called on ServiceManager or BluetoothScanner here.
        CustomRWServiceUtil.unbind();
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(receiver);
        return super.onUnbind(intent);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String macAddress = intent.getStringExtra("Device_Address");
            String action = intent.getAction();
            // Each branch matches the MAC against the scale first and then the monitor, and an
            // event for neither is ignored. The extra must be non-null, since equals is called on
            // it.
            if (action.equals("com.zennotec.ble.connected")) {//BLE链接
                if (bfDevice.getMacAddress() != null && macAddress.equals(bfDevice.getMacAddress())) {//如果是体脂称的连接回调
                    Logger.d("体脂称设备已连接，Mac地址为:" + bfDevice.getMacAddress());
                    bfDevice.setConnect(true);
                } else if (bpDevice.getMacAddress() != null && macAddress.equals(bpDevice.getMacAddress())) {
                    Logger.d("血压仪设备已连接，Mac地址为:" + bpDevice.getMacAddress());
                    bpDevice.setConnect(true);
                }


            } else if (action.equals("com.zennotec.ble.disconnected")) {//BLE断开连接
                if (bfDevice.getMacAddress() != null && macAddress.equals(bfDevice.getMacAddress())) {//如果是体脂称的断开回调
                    Logger.d("体脂称设备已断开连接，Mac地址为:" + bfDevice.getMacAddress());
                    // reset clears the MAC, so later events from this address stop matching until
                    // a new scan stores it again.
                    bfDevice.reset();
                } else if (bpDevice.getMacAddress() != null && macAddress.equals(bpDevice.getMacAddress())) {
                    Logger.d("血压仪设备已断开连接，Mac地址为:" + bpDevice.getMacAddress());
                    bpDevice.reset();
                }


            } else if (action.equals("com.zennotec.ble.already")) {//BLE服务初始化完成
                if (bfDevice.getMacAddress() != null && macAddress.equals(bfDevice.getMacAddress())) {//如果是体脂称的初始化完成回调
                    Logger.d("体脂称设备初始化成功，Mac地址为:" + bfDevice.getMacAddress());
                    // initDevice waits for this ready event, so the scale's two command writes go
                    // out only after the link reports its services are ready.
                    bfDevice.initDevice();
                } else if (bpDevice.getMacAddress() != null && macAddress.equals(bpDevice.getMacAddress())) {
                    Logger.d("血压仪设备初始化成功，Mac地址为:" + bpDevice.getMacAddress());
                    bpDevice.initDevice();
                }


            } else if (action.equals("com.zennotec.ble_scan_timeout")) {//BLE扫描到期
                Logger.d("扫描超时");
                // A timed-out scale scan restarts while the scale screen is open. A monitor
                // timeout goes to the listener instead, and with no mode set nothing happens.
                if (searchMode == MODE_BODY_FAT) {//测量数据的时候
                    if (isInBodyFatActivity) {

                        HealthApplication.deviceService.startSearch(MODE_BODY_FAT);
                    }
                } else if (searchMode == MODE_BLOOD_PRESSURE) {//开始测量血压的时候

                    if (listener != null) {
                        listener.onTimeout();
                    }
                }


            }

        }
    };

    /**
     * 开始连接BLE
     *
     * @param mode
     */
    public void startSearch(@ModeCode int mode) {
        // The mode is stored for any value, but only the two known modes start a scan, with 10
        // passed for the monitor and 300 for the scale.
        searchMode = mode;
        if (searchMode == MODE_BLOOD_PRESSURE) {//开始连接血压仪设备
            HealthApplication.bluetoothService.search(10, getBaseContext());
        } else if (searchMode == MODE_BODY_FAT) {//开始连接体脂称设备
            HealthApplication.bluetoothService.search(300, getBaseContext());
        }

    }

    /**
     * 主动停止扫描
     */
    public void stopSearch() {
        HealthApplication.bluetoothService.stopSearch();
    }

    public interface ScanTimeoutListener {
        void onTimeout();
    }
}
