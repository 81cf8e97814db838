/*
 * An Android bound service that connects to Bluetooth Low Energy devices by address and keeps one
 * BluetoothGatt per device in static maps keyed by the upper-cased address. It reports each step
 * to clients through local broadcasts. Clients bind, call initialize to pick single- or
 * multi-device mode and create the maps, then search through BluetoothScanner and connect. After a
 * device connects, the GATT callback waits and discovers services, then queues notification,
 * indication and read requests for the characteristics checkServices recognises. It works through
 * that queue one callback at a time until it broadcasts device ready. Incoming values go by
 * characteristic UUID to a parser, and status-133 failures are retried a bounded number of times.
 */
package com.zennotec.services.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zennotec.services.analysis.BloodPressureUtil;
import com.zennotec.services.analysis.CurrentTimeUtil;
import com.zennotec.services.analysis.CustomRWServiceUtil;
import com.zennotec.services.analysis.CyclingSpeedCadenceUtil;
import com.zennotec.services.analysis.GlucoseUtil;
import com.zennotec.services.analysis.HealthThermometerUtil;
import com.zennotec.services.analysis.HeartRateUtil;
import com.zennotec.services.analysis.RunningSpeedCadenceUtil;
import com.zennotec.services.analysis.WeightScaleUtil;
import com.zennotec.services.bean.CustomRWService;
import com.zennotec.services.rxbus.BLEEvents;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * <p>
 * 主要功能
 * 扫描、连接、断开
 * </p>
 * <p>
 * 蓝牙连接步骤
 * 1.利用BluetoothAdapter来发现指定service过滤
 * 2.根据扫描结果，连接至对应的Gatt服务
 * 3.扫描Gatt服务器所有有效的服务和Characteristic
 * 4.获得具体数据
 * </p>
 */
public class BluetoothService extends Service {
    /**
     * Intent actions sent by broadcastUpdate. Each BLEEvents code handled in its switch maps to
     * one of these, and every broadcast also carries the upper-cased address in the Device_Address
     * extra.
     */
    public static final String ACTION_CONNECTED = "com.zennotec.ble.connected";
    public static final String ACTION_DISCONNECTED = "com.zennotec.ble.disconnected";
    public static final String ACTION_WRITE_SUCCESS = "com.zennotec.ble.write_success";
    public static final String ACTION_WRITE_FIAL = "com.zennotec.ble.write_fail";
    public static final String ACTION_DEVICE_READY = "com.zennotec.ble.already";
    public static final String ACTION_WRITE_DESC_SUCCESS = "com.zennotec.ble.write_desc_success";
    public static final String ACTION_WRITE_DESC_FAIL = "com.zennotec.ble.write_desc_fial";
    public static final String ACTION_CHAR_CHANGED = "com.zennotec.ble.char_changed";
    public static final String ACTION_CONNECT_FAIL = "com.zennotec.ble.connect_fail";
    public static final String ACTION_READ_CHAR_SUCCESS = "com.zennotec.ble.read_char_success";
    public static final String ACTION_READ_CHAR_FIAL = "com.zennotec.ble.read_char_fail";
    public static final String ACTION_SCAN_TIMEOUT = "com.zennotec.ble_scan_timeout";
    public static final String ACTION_CONNECT_DINIED = "com.zennotec.ble_connect_dinied";
    public static final String ACTION_SERVICE_DISCOVERED_SUCCESS = "com.zennotec.ble_service_discovered_success";
    public static final String ACTION_SERVICE_DISCOVERED_FIAL = "com.zennotec.ble_service_discovered_fail";
    public static final String ACTION_BLUETOOTH_DISABLED = "com.zennotec.ble_bluetooth_disabled";


    /**
     * Values stored in mConnectionStateMap. The connect paths set STATE_CONNECTING, and the
     * callback sets STATE_CONNECTED or STATE_DISCONNECTED. STATE_DISCONNECTED is written just
     * before close(address) removes the entry, so an absent key is the usual state of a closed
     * device.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /**
     * Chosen by initialize, where any other value falls back to SERVICE_TYPE_SINGLE. connect sends
     * SERVICE_TYPE_SINGLE to connectSingle and anything else to connectMulti.
     */
    public static final int SERVICE_TYPE_SINGLE = 0;//连接单一设备
    public static final int SERVICE_TYPE_MULTI = 1;//连接多个设备

    private static final String TAG = BluetoothService.class.getSimpleName();


    /**
     * Upper-cased addresses that have had a GATT created by this service, each at most once. In
     * single mode a non-empty list makes connectSingle refuse every other address.
     */
    private List<String> mAddressList;//DEVICE_ADDRESS列表
    /**
     * Static like the other maps, so it is shared by every instance. initialize replaces it with
     * an empty HashMap; the values are the Integer STATE_ constants.
     */
    private static Map<String, Object> mConnectionStateMap; //设备连接状态
    /**
     * Maps each upper-cased address to its BluetoothGatt. Every read, write and enable helper
     * looks the GATT up here, so an address removed by close(address) cannot be used again until
     * connect creates a new GATT.
     */
    private static Map<String, BluetoothGatt> mBluetoothGattMap;//Gatt列表
    /**
     * Starts at 3 for a new address and drops by one each time a new GATT is created for it. A
     * status-133 failure reconnects only while it is above 0; a disconnect or giving up removes it,
     * and close() leaves it as it is.
     */
    private static Map<String, Integer> mBluetoothGattTimeMap;//定义设备重连的次数
    /**
     * Fetched lazily by initialize and set back to null by close(), so the next initialize asks
     * the system for it again.
     */
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Read by connect on every call. Being static, it is shared across instances.
     */
    private static int mServiceType;
    private final IBinder mBluetoothLocalBinder = new LocalBinder();
    /**
     * Set in onCreate. Every broadcastUpdate goes through it, so broadcasts stay inside this app's
     * process and must not be sent before onCreate.
     */
    LocalBroadcastManager mLocalBroadcastManager;

    //gatt回调函数
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Holds the pending setup requests of each device by address, so devices whose services
        // are found at overlapping times each keep their own queue.
        private Map<String, Queue<Request>> initQueues = new ConcurrentHashMap<>();
        //所有顶级Characteristic
        private List<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
        //初始化完成标志位: the addresses whose setup is in progress
        private Set<String> initInProgress = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());


        /**
         * 检查所有服务是否可以使用
         *
         * @param gatt
         * @return 是否存在需要初始化的请求
         */
        private boolean checkServices(BluetoothGatt gatt) {
            // Builds the setup queue with push, which adds at the head, while nextRequest takes
            // from the head with poll, so requests run in the reverse of the order written here.
            // Example: a heart-rate device with both characteristics gets the sensor-location read
            // pushed first and the notification second, so the notification runs first and the
            // read last. Custom-service notifications are pushed last, so they run before all
            // standard ones. Each queued characteristic is also added to the characteristics list
            // shared by all devices.
            LinkedList<Request> requests = new LinkedList<>();
            //检查血压计服务
            BluetoothGattService bpService = gatt.getService(ServiceManager.BP_SERVICE_UUID);
            if (bpService != null) {
                BluetoothGattCharacteristic bpmChar = bpService.getCharacteristic(ServiceManager.BPM_CHARACTERISTIC_UUID);
                BluetoothGattCharacteristic icpChar = bpService.getCharacteristic(ServiceManager.ICP_CHARACTERISTIC_UUID);
                if (bpmChar != null) {
                    if (icpChar != null) {
                        //添加intermediate cuff pressure指标监测
                        requests.push(Request.newEnableNotificationsRequest(icpChar));
                        characteristics.add(icpChar);
                    }
                    //添加bpm指标监测
                    requests.push(Request.newEnableIndicationsRequest(bpmChar));
                    characteristics.add(bpmChar);
                }
            }

            //检查定速踏板服务
            BluetoothGattService cscService = gatt.getService(ServiceManager.CYCLING_SPEED_AND_CADENCE_SERVICE_UUID);
            if (cscService != null) {
                BluetoothGattCharacteristic cscMeasurementCharacteristic = cscService.getCharacteristic(ServiceManager.CSC_MEASUREMENT_CHARACTERISTIC_UUID);
                if (cscMeasurementCharacteristic != null) {
                    requests.push(Request.newEnableNotificationsRequest(cscMeasurementCharacteristic));
                    characteristics.add(cscMeasurementCharacteristic);
                }
            }

            //检查血糖仪服务
            BluetoothGattService glService = gatt.getService(ServiceManager.GLS_SERVICE_UUID);
            if (glService != null) {
                BluetoothGattCharacteristic glMeasurementCharacteristic = glService.getCharacteristic(ServiceManager.GM_CHARACTERISTIC);
                BluetoothGattCharacteristic glMeasurementContextCharacteristic = glService.getCharacteristic(ServiceManager.GM_CONTEXT_CHARACTERISTIC);
                BluetoothGattCharacteristic racpCharacteristic = glService.getCharacteristic(ServiceManager.RACP_CHARACTERISTIC);
                if (glMeasurementCharacteristic != null) {
                    // The glucose measurement and context are only set up when the record access
                    // control point exists; without it, none of the three glucose characteristics
                    // is queued.
                    if (racpCharacteristic != null) {
                        requests.push(Request.newEnableNotificationsRequest(glMeasurementCharacteristic));
                        characteristics.add(glMeasurementCharacteristic);
                        if (glMeasurementContextCharacteristic != null) {
                            requests.push(Request.newEnableNotificationsRequest(glMeasurementContextCharacteristic));
                            characteristics.add(glMeasurementContextCharacteristic);
                        }
                        // Pushed after the two measurement requests, so the RACP indication is the
                        // first glucose request to run.
                        requests.push(Request.newEnableIndicationsRequest(racpCharacteristic));
                        characteristics.add(racpCharacteristic);
                    }

                }
            }

             //检查心率服务
            BluetoothGattService hrService = gatt.getService(ServiceManager.HR_SERVICE_UUID);
            if (hrService != null) {
                BluetoothGattCharacteristic hrMeasurementCharacteristic = hrService.getCharacteristic(ServiceManager.HR_CHARACTERISTIC_UUID);
                BluetoothGattCharacteristic hrSensorLocCharacteristic = hrService.getCharacteristic(ServiceManager.HR_SENSOR_LOCATION_CHARACTERISTIC_UUID);
                if (hrSensorLocCharacteristic != null) {
                    // The sensor location is read once rather than subscribed; its value reaches
                    // analysis through onCharacteristicRead.
                    requests.push(Request.newReadRequest(hrSensorLocCharacteristic));
                    characteristics.add(hrSensorLocCharacteristic);
                }
                if (hrMeasurementCharacteristic != null) {
                    requests.push(Request.newEnableNotificationsRequest(hrMeasurementCharacteristic));
                    characteristics.add(hrMeasurementCharacteristic);
                }
            }

            //检查温度计服务
            BluetoothGattService htService = gatt.getService(ServiceManager.HT_SERVICE_UUID);
            if (htService != null) {
                BluetoothGattCharacteristic htMeasurementCharacteristic = htService.getCharacteristic(ServiceManager.HT_MEASUREMENT_CHARACTERISTIC_UUID);
                if (htMeasurementCharacteristic != null) {
                    requests.push(Request.newEnableIndicationsRequest(htMeasurementCharacteristic));
                    characteristics.add(htMeasurementCharacteristic);
                }
            }

            //检查跑步速度
            BluetoothGattService rscService = gatt.getService(ServiceManager.RUNNING_SPEED_AND_CADENCE_SERVICE_UUID);
            if (rscService != null) {
                BluetoothGattCharacteristic rscMeasurementCharacteristic = rscService.getCharacteristic(ServiceManager.RSC_MEASUREMENT_CHARACTERISTIC_UUID);
                if (rscMeasurementCharacteristic != null) {
                    requests.push(Request.newEnableNotificationsRequest(rscMeasurementCharacteristic));
                    characteristics.add(rscMeasurementCharacteristic);
                }
            }

            //检查Weight scale服务
            BluetoothGattService WSService = gatt.getService(ServiceManager.WS_SERVICE_UUID);
            if (WSService != null) {
                BluetoothGattCharacteristic WSMeasurementCharacteristic = WSService.getCharacteristic(ServiceManager.WS_MEASURE_CHAR_UUID);
                BluetoothGattCharacteristic WSFeatureCharacteristic = WSService.getCharacteristic(ServiceManager.WS_FEATURE_CHAR_UUID);
                if (WSMeasurementCharacteristic != null) {
                    // The feature read is only queued together with the measurement indication.
                    // Because of the reversed order, the indication runs before the read.
                    if (WSFeatureCharacteristic != null) {
                        requests.push(Request.newReadRequest(WSFeatureCharacteristic));
                        characteristics.add(WSFeatureCharacteristic);
                    }
                    requests.push(Request.newEnableIndicationsRequest(WSMeasurementCharacteristic));
                    characteristics.add(WSMeasurementCharacteristic);
                }
            }


            //检查自定义设备
            List<CustomRWService> customRWServices = ServiceManager.serviceList;
            // A custom entry is used only when its read UUID is non-null and the device offers
            // both that service and that characteristic. Custom characteristics only ever get a
            // notification request, never an indication.
            for (CustomRWService cRS : customRWServices
                    ) {
                BluetoothGattService currentService = gatt.getService(cRS.getServiceUUID());
                if (currentService != null && cRS.getReadCharaUUID() != null) {
                    BluetoothGattCharacteristic currentMeasurementCharacteristic = currentService.getCharacteristic(cRS.getReadCharaUUID());
                    if (currentMeasurementCharacteristic != null) {
                        requests.push(Request.newEnableNotificationsRequest(currentMeasurementCharacteristic));
                        characteristics.add(currentMeasurementCharacteristic);
                    }
                }
            }

            // No usable service: the device's old queue is dropped and its init is marked done. The
            // caller then disconnects.
            String address = gatt.getDevice().getAddress();
            if (requests.size() == 0) {
                initInProgress.remove(address);
                initQueues.remove(address);
                return false;
            } else {
                // A queue left from an earlier discovery for this address is replaced, not merged.
                initInProgress.add(address);
                initQueues.put(address, requests);
                return true;
            }
        }

        /**
         * 进入下一个请求
         */
        private void nextRequest(String deviceAddress) {
            // The device has no queue until checkServices has queued something, so this call may
            // find nothing to run.
            Queue<Request> initQueue = initQueues.get(deviceAddress);
            // Called once to start the queue and again from each successful read, characteristic
            // write and descriptor write callback, so each device has one request in flight at a
            // time. When the queue is already empty, ready is sent only if the address is still
            // marked in progress, so it is sent once per setup.
            Request request = null;
            if (initQueue != null)
                request = initQueue.poll();
            if (request == null) {
                if (initInProgress.remove(deviceAddress)) {
                    onDeviceReady(deviceAddress);
                }
                return;
            }

            // WRITE copies the request's value into the characteristic before writing. The queue
            // built by checkServices only holds READ, ENABLE_NOTIFICATIONS and ENABLE_INDICATIONS
            // requests.
            switch (request.type) {
                case READ:
                    readCharacteristic(request.characteristic, deviceAddress);
                    break;
                case WRITE:
                    BluetoothGattCharacteristic characteristic = request.characteristic;
                    characteristic.setValue(request.value);
                    writeCharacteristic(characteristic, deviceAddress);
                    break;
                case ENABLE_NOTIFICATIONS:
                    enableNotifications(request.characteristic, deviceAddress);
                    break;
                case ENABLE_INDICATIONS:
                    enableIndications(request.characteristic, deviceAddress);
                    break;
                default:
                    break;
            }
            // Ready is sent as soon as the last request has been issued, before its callback
            // arrives. That later callback calls nextRequest again, finds the queue empty and the
            // address no longer in progress, and sends nothing. Example with two requests: the
            // first call issues one and leaves size 1; its callback issues the second, the size
            // drops to 0, and ready is broadcast.
            if (initQueue.size() == 0 && initInProgress.remove(deviceAddress)) {
                onDeviceReady(deviceAddress);
            }
        }

        // Empties the characteristics list shared by all devices, so the entries of other
        // connected devices are cleared as well.
        private void onDeviceDisconnect() {
            for (BluetoothGattCharacteristic characteristic : characteristics) {
            }
            characteristics.clear();
        }

        // Every notification or indication is handed to analysis with the device address. No
        // ACTION_CHAR_CHANGED broadcast is sent from here.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            Logger.v("onCharacteristicChanged");
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(ServiceManager.CCCD);
            if (descriptor != null && descriptor.getValue() != null && descriptor.getValue().length == 2) {
                final boolean enabled = descriptor.getValue()[0] != 0x00;
            }
            analysis(gatt.getDevice().getAddress(), characteristic);
        }

        // On success the value is parsed, then the queue advances, then a broadcast carries the
        // raw bytes. A failed read broadcasts the failure without calling nextRequest, so that
        // device's queue does not move on from this callback.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            Logger.v("onCharacteristicRead");
            int action = 0;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                action = BLEEvents.GATT_READ_CHAR_FIAL;
            } else {
                action = BLEEvents.GATT_READ_CHAR_SUCCESS;
                analysis(gatt.getDevice().getAddress(), characteristic);
                nextRequest(gatt.getDevice().getAddress());
            }
            broadcastUpdate(action, gatt.getDevice().getAddress(), characteristic);
        }

        // As with reads, only success advances the setup queue. Writes started by writeToDevice
        // land here too, so a successful one also calls nextRequest for the address; with no
        // queued work and no setup in progress, that call does nothing.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Logger.v("onCharacteristicWrite");
            int action = 0;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                action = BLEEvents.GATT_WRITE_FAIL;
            } else {
                action = BLEEvents.GATT_WRITE_SUCCESS;
                nextRequest(gatt.getDevice().getAddress());
            }
            broadcastUpdate(action, gatt.getDevice().getAddress(), characteristic);
        }

        // Cases are tested in order: a successful connect, then status 133 whatever the new state,
        // then any other state that is not disconnected, and finally disconnected.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status,
                                            int newState) {
            Logger.v("连接到GATT服务器.连接状态码：" + status + " 新增状态码：" + newState);
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {// 连接成功
                // The address is marked connected first. The callback thread then sleeps 300 ms
                // before the connected broadcast is sent.
                mConnectionStateMap.put(gatt.getDevice().getAddress(), STATE_CONNECTED);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The connected broadcast goes out before service discovery starts, so clients
                // receive it well before device ready.
                broadcastUpdate(BLEEvents.GATT_CONNECTED, gatt.getDevice().getAddress(), null);
                // Service discovery waits 600 ms. While bonding is in progress at that moment, it
                // waits another 600 ms, until bonding has ended.
                Observable
                        .interval(600, TimeUnit.MILLISECONDS)
                        .takeFirst(new Func1<Long, Boolean>() {
                            @Override
                            public Boolean call(Long aLong) {
                                // takeFirst completes after the first tick that passes this test,
                                // so discoverServices runs once per connection. Interval ticks use
                                // RxJava's computation scheduler by default, not the GATT callback
                                // thread.
                                return gatt.getDevice().getBondState() != BluetoothDevice.BOND_BONDING;
                            }
                        })
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                gatt.discoverServices();
                            }
                        });
            } else if (status == 133) { //GATT ERROR!!!
                // Status 133: the GATT is closed and removed from every map, then connect() builds
                // a new one. That new GATT decrements the count in mBluetoothGattTimeMap; once the
                // count is used up, the device is reported disconnected instead.
                String address = gatt.getDevice().getAddress();
                gatt.disconnect();
                close(address);
                // Count trace: the first connect stores 3 without decrementing. Each 133 failure
                // reconnects, and each new GATT lowers the count to 2, then 1, then 0. The fourth
                // 133 finds 0, so a device gets three retries after the first attempt before
                // GATT_DISCONNECTED is broadcast. Because close removed the map entry,
                // connectMulti cannot reuse the old GATT and always builds a new one.
                if (mBluetoothGattTimeMap.get(address) > 0) {
                    connect(address);
                } else {
                    mBluetoothGattTimeMap.remove(address);
                    broadcastUpdate(BLEEvents.GATT_DISCONNECTED, address, null);
                }
            } else if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                // Not disconnected and not a success: the address leaves mAddressList but its GATT
                // stays in mBluetoothGattMap. A later disconnected callback can therefore still
                // close it by address. onDeviceDisconnect also clears the shared characteristics
                // list.
                mAddressList.remove(gatt.getDevice().getAddress());
                gatt.disconnect();
                onDeviceDisconnect();
            } else {// 表示无连接状态了
                // Disconnected: the broadcast goes first, then the state is set. close(address)
                // then removes the address from every map, and the reconnect count starts again.
                broadcastUpdate(BLEEvents.GATT_DISCONNECTED, gatt.getDevice().getAddress(), null);//发送失联的广播
                mConnectionStateMap.put(gatt.getDevice().getAddress(), STATE_DISCONNECTED);//更改状态
                close(gatt.getDevice().getAddress());
                mBluetoothGattTimeMap.remove(gatt.getDevice().getAddress());
                Logger.v("与GATT服务器断开连接.");
            }
        }

        // Descriptor writes come from enableNotifications and enableIndications, including the
        // Service Changed indication, so most setup requests finish here. Only success calls
        // nextRequest, and the broadcast carries no value.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            Logger.v("onDescriptorWrite");
            int action = 0;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                action = BLEEvents.GATT_WRITE_DESC_FIAL;
            } else {
                action = BLEEvents.GATT_WRITE_DESC_SUCCESS;
                nextRequest(gatt.getDevice().getAddress());
            }
            broadcastUpdate(action, gatt.getDevice().getAddress(), null); // 启动广播
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            // When usable services exist there are two paths. Either the Service Changed
            // indication is written first and this returns before nextRequest and before any
            // broadcast, with onDescriptorWrite later starting the queue. Or nextRequest starts
            // the queue now. With no usable service a disconnect is requested, and
            // GATT_SERVICES_DISCOVERED is still broadcast.
            Logger.v("连接到GATT服务器.连接状态码：");
            int action = 0;

            // 服务请求成功后应添加额外的监听。
            // 回应Bindings和蓝牙服务改变请求.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                action = BLEEvents.GATT_SERVICES_DISCOVERED_FAIL;
            } else {//如果事件成功
                action = BLEEvents.GATT_SERVICES_DISCOVERED;
                if (gatt.getDevice() == null) {// 如果没有可连接设备。
                    gatt.disconnect();
                    return;
                } else {
                    if (!checkServices(gatt)) {
                        // 如果设备没有可用的服务，中断链接。
                        disconnect(gatt.getDevice().getAddress());
                    } else {
                        if (ensureServiceChangedEnabled(gatt)) {
                            return;
                        }
                        nextRequest(gatt.getDevice().getAddress());
                    }

                    Bundle data = new Bundle();
                    data.putString("device_addr", gatt.getDevice().getAddress());
                    action = BLEEvents.GATT_SERVICES_DISCOVERED;
                }
            }

            broadcastUpdate(action, gatt.getDevice().getAddress(), null);
        }
    };

    /**
     * 连接服务器
     *
     * @param address 设备的地址
     * @return 是否设备能够成功初始化这个连接
     */
    private boolean connectMulti(String address) {
        // 如果需要连接到的设备在已有的Gatt列表中
        if (mAddressList.indexOf(address) > -1&&mBluetoothGattMap.get(address)!=null) {
            // 直接使用GATT连接服务器
            if (!mBluetoothGattMap.get(address).connect()) {
                Logger.i("GATT列表中存在当前需要连接的设备，申请重新连接失败");
                return false;
            }
            // Reusing the stored GATT does not touch mBluetoothGattTimeMap; only a newly created
            // GATT counts against the retries.
            mConnectionStateMap.put(address, STATE_CONNECTING);
            Logger.i("GATT列表中存在当前需要连接的设备，申请重新连接成功，正在尝试连接");
            return true;
        } else { //直接取创建一个对BLE设备的连接，这个连接当设备创建或中断时被触发，还有，连接失败时也会触发
            // A new GATT is created with autoConnect false. getRemoteDevice throws
            // IllegalArgumentException for an address that is not a valid upper-case MAC, and that
            // is logged as a format error and returns false.
            BluetoothDevice device = null;
            String confirmAddress = null;
            try {
                confirmAddress = address.toUpperCase();
                device = mBluetoothAdapter.getRemoteDevice(confirmAddress);
            } catch (IllegalArgumentException exception) {
                Logger.e(
                        "MAC地址格式错误");
                return false;
            }
            // 设备是没有搜索过的
            if (device == null) {
                Logger.e("设备未被发现，无法连接设备");
                return false;
            }
            BluetoothGatt bluetoothGatt = device.connectGatt(this, false, mGattCallback); //这个方法设置时被触发，成功或失败
            // The key is the upper-cased address, matching the lookups in every helper and in
            // close(address).
            mBluetoothGattMap.put(confirmAddress, bluetoothGatt);
            Logger.i("正在尝试重新创建一个连接，用于连接设备" + confirmAddress);
            // The address is appended only once, so repeated retries do not duplicate it in
            // mAddressList.
            if (mAddressList.indexOf(confirmAddress) == -1) {
                mAddressList.add(confirmAddress);
            }

            if (!mBluetoothGattTimeMap.containsKey(confirmAddress)) {
                mBluetoothGattTimeMap.put(confirmAddress, 3);
            } else {
                int count = mBluetoothGattTimeMap.get(confirmAddress);
                mBluetoothGattTimeMap.put(confirmAddress, count - 1);
            }
            // STATE_CONNECTING is set when the attempt starts. onConnectionStateChange later moves
            // it to connected, or removes it through close.
            mConnectionStateMap.put(confirmAddress, STATE_CONNECTING);
            return true;
        }
    }

    /**
     * Single mode: while any address is tracked, only a tracked address that still has a stored
     * GATT may reconnect. Any other address is refused with GATT_CONNECT_DENIED. Example: after
     * connecting A, connect(B) is denied until close(A) or close() empties mAddressList. With an
     * empty list, a new GATT is created exactly as connectMulti does.
     */
    private boolean connectSingle(String address) {
        // 如果需要连接到的设备在已有的Gatt列表中
        if (mAddressList.size() != 0) {
            if (mAddressList.indexOf(address) > -1&&mBluetoothGattMap.get(address)!=null) {
                // 直接使用GATT连接服务器
                if (!mBluetoothGattMap.get(address).connect()) {
                    return false;
                }
                mConnectionStateMap.put(address, STATE_CONNECTING);
                return true;
            } else {
                broadcastUpdate(BLEEvents.GATT_CONNECT_DENIED, address, null);
                return false;
            }
        } else { //直接取创建一个对BLE设备的连接，这个连接当设备创建或中断时被触发，还有，连接失败时也会触发
            BluetoothDevice device = null;
            String confirmAddress = null;
            try {
                confirmAddress = address.toUpperCase();
                device = mBluetoothAdapter.getRemoteDevice(confirmAddress);
            } catch (IllegalArgumentException exception) {
                Logger.e(
                        "MAC地址格式错误");
                return false;
            }
            // 设备是没有搜索过的
            if (device == null) {
                Logger.e("设备未被发现，无法连接设备");
                return false;
            }
            BluetoothGatt bluetoothGatt = device.connectGatt(this, false, mGattCallback); //这个方法设置时被触发，成功或失败
            mBluetoothGattMap.put(confirmAddress, bluetoothGatt);
            Logger.i("正在尝试重新创建一个连接，用于连接设备" + confirmAddress);
            if (mAddressList.indexOf(confirmAddress) == -1) {
                mAddressList.add(confirmAddress);
            }

            if (!mBluetoothGattTimeMap.containsKey(confirmAddress)) {
                mBluetoothGattTimeMap.put(confirmAddress, 3);
            } else {
                int count = mBluetoothGattTimeMap.get(confirmAddress);
                mBluetoothGattTimeMap.put(confirmAddress, count - 1);
            }
            mConnectionStateMap.put(confirmAddress, STATE_CONNECTING);
            return true;
        }
    }

    /**
     * SERVICE CHANGED特征启动员.
     *
     * @param gatt GATT设备.
     * @return 如果成功则为true.
     */
    private boolean ensureServiceChangedEnabled(BluetoothGatt gatt) {
        // Returns true only when the device is bonded, offers the Generic Attribute service with
        // the Service Changed characteristic, and the indication write was started. Any false
        // result lets onServicesDiscovered start the queue itself.
        if (gatt == null)
            return false;

        final BluetoothDevice device = gatt.getDevice();

        if (device.getBondState() != BluetoothDevice.BOND_BONDED)
            return false;

        final BluetoothGattService gattService = gatt.getService(ServiceManager.GENERIC_ATTRIBUTE_SERVICE);
        if (gattService == null)
            return false;

        final BluetoothGattCharacteristic serviceChangedCharacteristic = gattService
                .getCharacteristic(ServiceManager.SERVICE_CHANGED_CHARACTERISTIC);
        if (serviceChangedCharacteristic == null)
            return false;


        return enableIndications(serviceChangedCharacteristic, device.getAddress());
    }

    /**
     * 初始化设备
     *
     * @param deviceAddress
     */
    private void onDeviceReady(String deviceAddress) {
        // 设备必须准备好，才能读写。
        broadcastUpdate(BLEEvents.GATT_DEVICE_READY, deviceAddress.toUpperCase(), null);
    }

    /**
     * Dispatches on the characteristic UUID to one parser, passing the upper-cased address; the
     * first matching branch wins. Custom services are checked only after every standard UUID, and
     * the first entry whose read UUID matches is used. Unmatched UUIDs are only logged.
     */
    public void analysis(String deviceAddress, BluetoothGattCharacteristic characteristic) {
        String address = deviceAddress.toUpperCase();
        UUID characteristicUuid = characteristic.getUuid();
        if (characteristicUuid.equals(ServiceManager.ICP_CHARACTERISTIC_UUID)) {
            BloodPressureUtil.parseIntermediateCuffPressure(address, characteristic);
        } else if (characteristicUuid.equals(ServiceManager.BPM_CHARACTERISTIC_UUID)) {
            BloodPressureUtil.parseBloodPressureMeasurement(address, characteristic);
        } else if (characteristicUuid.equals(ServiceManager.CSC_MEASUREMENT_CHARACTERISTIC_UUID)) {
            CyclingSpeedCadenceUtil.parseCyclingSpeedCadenceMeasurement(address, characteristic);
        } else if (characteristicUuid.equals(ServiceManager.GM_CHARACTERISTIC)) {
            GlucoseUtil.parseGlucoseMeasurement(address, characteristic);
        } else if (characteristicUuid.equals(ServiceManager.GM_CONTEXT_CHARACTERISTIC)) {
            GlucoseUtil.parseGlucoseMeasurementContext(address, characteristic);
        } else if (characteristicUuid.equals(ServiceManager.HR_SENSOR_LOCATION_CHARACTERISTIC_UUID)) {
            HeartRateUtil.parseBodySensorPosition(address, characteristic);
        } else if (characteristicUuid.equals(ServiceManager.HR_CHARACTERISTIC_UUID)) {
            HeartRateUtil.parseHeartRateMeasurement(address, characteristic);
        } else if (characteristicUuid.equals(ServiceManager.HT_MEASUREMENT_CHARACTERISTIC_UUID)) {
            HealthThermometerUtil.parseHealthThermometerMeasurement(address, characteristic);
        } else if (characteristicUuid.equals(ServiceManager.RSC_MEASUREMENT_CHARACTERISTIC_UUID)) {
            RunningSpeedCadenceUtil.parseRunningSpeedCadenceMeasurement(address, characteristic);
        } else if (characteristicUuid.equals(ServiceManager.WS_FEATURE_CHAR_UUID)) {
            WeightScaleUtil.parseWeightScaleFeature(address, characteristic);
        } else if (characteristicUuid.equals(ServiceManager.WS_MEASURE_CHAR_UUID)) {
            WeightScaleUtil.parseWeightMeasurement(address, characteristic);
        } else if (characteristicUuid.equals(ServiceManager.CURRENT_TIME_CHARACTERISTIC_UUID)) {
            CurrentTimeUtil.parseTime(address, characteristic);
        } 
        else {
            boolean flag = true;
            for (CustomRWService cRWS : ServiceManager.serviceList
                    ) {
                if (cRWS.getReadCharaUUID() != null && characteristicUuid.equals(cRWS.getReadCharaUUID())) {
                    // The parser gets the whole characteristic and the address; which custom entry
                    // matched is not passed on.
                    CustomRWServiceUtil.parse(address, characteristic);
                    flag = false;
                    break;
                }
            }
            if (flag) {
                Log.d(TAG, "无法解析");
            }
        }
    }

    /**
     * 将所有广播更新集合，只需在这里更改就能广播想要的字段
     *
     * @param address        地址
     * @param action         行为
     * @param characteristic 数据区
     */
    protected void broadcastUpdate(int action, final String address, final BluetoothGattCharacteristic characteristic) {
        // A null address throws NullPointerException here, since it is upper-cased before anything
        // else. The characteristic's current bytes go into characteristics_value only when a
        // characteristic is passed, so connection, descriptor and discovery broadcasts carry just
        // Device_Address.
        String confirmAddress = address.toUpperCase();
        final Intent intent = new Intent();
        // Codes map to the ACTION_ constants above. Codes with no case, such as 102, return
        // without broadcasting anything.
        switch (action) {
            case BLEEvents.GATT_CONNECTED:
                intent.setAction(ACTION_CONNECTED);
                break;
            case BLEEvents.GATT_DISCONNECTED:
                intent.setAction(ACTION_DISCONNECTED);
                break;
            case BLEEvents.GATT_SERVICES_DISCOVERED:
                intent.setAction(ACTION_SERVICE_DISCOVERED_SUCCESS);
                break;
            case BLEEvents.GATT_WRITE_SUCCESS:
                intent.setAction(ACTION_WRITE_SUCCESS);
                break;
            case BLEEvents.GATT_WRITE_FAIL:
                intent.setAction(ACTION_WRITE_FIAL);
                break;
            case BLEEvents.GATT_DEVICE_READY:
                intent.setAction(ACTION_DEVICE_READY);
                break;
            case BLEEvents.GATT_WRITE_DESC_SUCCESS:

                intent.setAction(ACTION_WRITE_DESC_SUCCESS);
                break;
            case BLEEvents.GATT_WRITE_DESC_FIAL:

                intent.setAction(ACTION_WRITE_DESC_FAIL);
                break;
            case BLEEvents.GATT_CHAR_CHANGED:

                intent.setAction(ACTION_CHAR_CHANGED);
                break;
            case BLEEvents.GATT_READ_CHAR_SUCCESS:

                intent.setAction(ACTION_READ_CHAR_SUCCESS);
                break;
            case BLEEvents.GATT_READ_CHAR_FIAL:

                intent.setAction(ACTION_READ_CHAR_FIAL);
                break;
            case BLEEvents.GATT_SERVICES_DISCOVERED_FAIL:
                intent.setAction(ACTION_SERVICE_DISCOVERED_FIAL);
                break;
            case BLEEvents.GATT_CONNECT_DENIED:
                intent.setAction(ACTION_CONNECT_DINIED);
                break;
            case BLEEvents.BLUETOOTH_DISABLED:
                intent.setAction(ACTION_BLUETOOTH_DISABLED);
                break;
            default:
                return;
        }
        if (characteristic != null)
            intent.putExtra("characteristics_value", characteristic.getValue());
        intent.putExtra("Device_Address", confirmAddress);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Binder returned by onBind. Local clients call getService to work with this instance
     * directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    /**
     * Closes every GATT and clears the list and maps when the last client unbinds;
     * mBluetoothGattTimeMap keeps its counts.
     */
    @Override
    public boolean onUnbind(Intent intent) { //当没有任何客户端绑定该服务时调用
        close();  //客户端解绑时，主动释放资源
        return super.onUnbind(intent);
    }

    /**
     * The broadcast manager has to exist before any connect path or GATT callback calls
     * broadcastUpdate.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * 返回该Service接口，让客户端用来与Service交互
     *
     * @param intent
     * @return
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBluetoothLocalBinder;
    }

    /**
     * 使用本蓝牙服务
     *
     * @param serviceType 蓝牙服务类型，0为单连接模式，1为多连接模式。
     * @return 若成功启用则为true，否则为false。
     */
    public boolean initialize(int serviceType) {
        // Must succeed before connect, disconnect or close, which use the adapter and the
        // collections set here. Each call resets the mode and replaces all four collections with
        // empty ones. Returns false when no BluetoothManager or adapter is available.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Logger.e("无法初始化蓝牙管理器");
                return false;
            }
        }
        // The adapter is fetched again on every call, even when the manager is already cached.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter != null) {
            switch (serviceType) {
                case SERVICE_TYPE_SINGLE:
                    mServiceType = SERVICE_TYPE_SINGLE;
                    break;
                case SERVICE_TYPE_MULTI:
                    mServiceType = SERVICE_TYPE_MULTI;
                    break;
                default:
                    mServiceType = SERVICE_TYPE_SINGLE;
                    break;
            }

            mAddressList = new ArrayList<>();
            mBluetoothGattMap = new HashMap<>();
            mBluetoothGattTimeMap = new HashMap<>();
            mConnectionStateMap = new HashMap<>();
            return true;
        }
        Logger.e("无法缺的蓝牙适配器");
        return false;
    }

    /**
     * 搜索设备
     *
     * @param searchTime 搜索时间
     * @return 是否搜索启动成功
     */
    public boolean search(int searchTime) {
        // Scans using this service as the context.
        return search(searchTime, null);
    }

    /**
     * 搜索设备
     *
     * @param searchTime 搜索时间
     * @return 是否搜索启动成功
     */
    public boolean search(int searchTime, Context context) {
        // Delegates to BluetoothScanner, using the given context or this service when it is null,
        // and returns whatever the scanner reports for starting the scan.
        if (context != null) {
            return BluetoothScanner.scan(searchTime, context);
        } else {
            return BluetoothScanner.scan(searchTime, BluetoothService.this);
        }
    }

    /**
     * Hands the results handler to BluetoothScanner, which passes scan results to it.
     */
    public void setAnalysisListener(BluetoothScanner.ScanResultsAnalysis ra) {
        BluetoothScanner.setAnalysis(ra);
    }

    /**
     * Stops the scan run by BluetoothScanner.
     */
    public void stopSearch() {
        BluetoothScanner.stopScan();
    }

    /**
     * 连接设备
     *
     * @param address 设备地址
     * @return 是否连接成功
     */
    public boolean connect(String address) {
        // A null address throws NullPointerException at the upper-casing. With Bluetooth off or
        // the adapter not yet set by initialize, this broadcasts ACTION_BLUETOOTH_DISABLED and
        // returns false. Otherwise the mode chosen in initialize picks connectSingle or
        // connectMulti.
        String newAddress = address.toUpperCase();
        Logger.i("开始连接地址为：" + newAddress + "的设备");
        // 防止蓝牙没有开启
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Logger.e("蓝牙适配器没有初始化");
            broadcastUpdate(BLEEvents.BLUETOOTH_DISABLED, newAddress, null);
            return false;
        }
        if (newAddress != null) {
            if (mServiceType != SERVICE_TYPE_SINGLE) {
                return connectMulti(newAddress);
            } else {
                return connectSingle(newAddress);
            }
        } else {
            Logger.e("地址非法");
            return false;
        }
    }

    /**
     * 断开连接
     *
     * @param address 设备地址
     */
    public void disconnect(String address) {
        // Only asks the stored GATT to disconnect. Closing it and clearing the maps happen later
        // in onConnectionStateChange, once the disconnected state is reported. An unknown address
        // is only logged.
        String newAddress = address.toUpperCase();
        Logger.i("开始与地址为：" + newAddress + "的设备断开连接");
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Logger.e("蓝牙适配器没有初始化");
            broadcastUpdate(BLEEvents.BLUETOOTH_DISABLED, newAddress, null);
            return;
        }
        if (mBluetoothGattMap.containsKey(newAddress)) {
            mBluetoothGattMap.get(newAddress).disconnect();
        } else {
            Logger.e("当前Gatt列表中不存在地址为" + newAddress + "的设备");
        }
    }

    /**
     * 关闭全部Gatt
     */
    public void close() {
        // Closes every stored GATT and clears the address list, the GATT map and the state map,
        // but not mBluetoothGattTimeMap. Dropping mBluetoothManager makes the next initialize
        // fetch it again.
        Logger.v("关闭应用蓝牙服务功能，关闭全部Gatt");
        for (Map.Entry<String, BluetoothGatt> entry : mBluetoothGattMap.entrySet()) {
            BluetoothGatt bluetoothGatt = entry.getValue();
            if (bluetoothGatt != null) {
                bluetoothGatt.close();
            }
        }
        mAddressList.clear();
        mBluetoothGattMap.clear();
        mConnectionStateMap.clear();
        mBluetoothManager = null;
    }

    /**
     * @param address 设备地址
     */
    public void close(String address) {
        // Compares each GATT's own device address with the upper-cased argument, then closes the
        // match and removes it from the list and both maps, using the iterator for the GATT map.
        // Because mConnectionStateMap loses the address, a STATE_DISCONNECTED written just before
        // is removed as well.
        String newAddress = address.toUpperCase();
        Logger.v("关闭地址为" + newAddress + "的Gatt");
        for (Iterator iterator = mBluetoothGattMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, BluetoothGatt> entry = (Map.Entry<String, BluetoothGatt>) iterator.next();
            BluetoothGatt bluetoothGatt = entry.getValue();
            if (bluetoothGatt != null) {
                if (bluetoothGatt.getDevice().getAddress().equals(newAddress)) {
                    bluetoothGatt.close();
                    iterator.remove();
                    mAddressList.remove(bluetoothGatt.getDevice().getAddress());
                    mConnectionStateMap.remove(bluetoothGatt.getDevice().getAddress());
                    mBluetoothGattMap.remove(bluetoothGatt.getDevice().getAddress());
                }
            }
        }
    }

    /**
     * 使能indication
     *
     * @param characteristic
     * @return
     */
    protected boolean enableIndications(BluetoothGattCharacteristic characteristic, String address) {
        // Returns false without writing when the GATT is unknown, the characteristic lacks
        // PROPERTY_INDICATE, or it has no CCCD descriptor; in that last case local notification
        // has already been switched on. True means the descriptor write was started, and its
        // outcome arrives in onDescriptorWrite.
        String newAddress = address.toUpperCase();
        final BluetoothGatt gatt = mBluetoothGattMap.get(newAddress);
        if (gatt == null || characteristic == null)
            return false;

        // 检查特性是否有INDICATE的功能
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0)
            return false;

        // 启动通知
        gatt.setCharacteristicNotification(characteristic, true);
        // 设置indication位
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(ServiceManager.CCCD);
        if (descriptor == null)
            return false;

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    /**
     * 使能notification
     *
     * @param characteristic
     * @return
     */
    protected boolean enableNotifications(BluetoothGattCharacteristic characteristic, String address) {
        // Same checks and order as enableIndications, but it requires PROPERTY_NOTIFY and writes
        // the notification value into the CCCD.
        String newAddress = address.toUpperCase();
        final BluetoothGatt gatt = mBluetoothGattMap.get(newAddress);
        if (gatt == null || characteristic == null)
            return false;

        // 检查特性是否有notification的功能
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
            return false;

        gatt.setCharacteristicNotification(characteristic, true);
        // 设置notification位
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(ServiceManager.CCCD);
        if (descriptor == null)
            return false;

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    /**
     * 读取特性
     *
     * @param characteristic 特性对象
     * @return If the read operation was initiated successfully
     */
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic, String address) {
        // Requires the GATT for the upper-cased address and PROPERTY_READ. True only means the
        // read started; the value is delivered to onCharacteristicRead.
        String newAddress = address.toUpperCase();
        final BluetoothGatt gatt = mBluetoothGattMap.get(newAddress);
        if (gatt == null || characteristic == null)
            return false;

        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0)
            return false;

        return gatt.readCharacteristic(characteristic);
    }

    /**
     * Accepts either write property, with or without response. The value must already be set on
     * the characteristic, and the result arrives in onCharacteristicWrite.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, String address) {
        String newAddress = address.toUpperCase();
        final BluetoothGatt gatt = mBluetoothGattMap.get(newAddress);
        if (gatt == null || characteristic == null)
            return false;

        if ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0)
            return false;

        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * Looks up the service and characteristic on the stored GATT, sets the bytes and starts the
     * write directly, outside the setup queue and without the property check of
     * writeCharacteristic. An unknown address is reported with GATT_DISCONNECTED; a missing
     * service or characteristic with the DEVICE_NOT_SUPPORT_SERVICE_OR_CHARA code.
     */
    public void writeToDevice(UUID serviceUUID, UUID characUUID, String address, byte[] bs) {
        String confirmAddress = address.toUpperCase();
        if (!mBluetoothGattMap.containsKey(confirmAddress)) {
            broadcastUpdate(BLEEvents.GATT_DISCONNECTED, confirmAddress, null);
            return;
        } else {
            BluetoothGattService service = mBluetoothGattMap.get(confirmAddress).getService(serviceUUID);
            if (service == null) {
                broadcastUpdate(BLEEvents.DEVICE_NOT_SUPPORT_SERVICE_OR_CHARA, confirmAddress, null);
                return;
            } else {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(characUUID);
                if (characteristic == null) {
                    broadcastUpdate(BLEEvents.DEVICE_NOT_SUPPORT_SERVICE_OR_CHARA, confirmAddress, null);
                    return;
                }
                // The bytes stay on the characteristic object whether or not the write then
                // starts.
                characteristic.setValue(bs);
                mBluetoothGattMap.get(confirmAddress).writeCharacteristic(characteristic);
            }
        }
    }
}
