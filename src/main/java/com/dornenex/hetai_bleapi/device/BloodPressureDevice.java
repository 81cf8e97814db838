/*
 * Drives a Bluetooth blood pressure monitor through one shared instance: it builds command frames,
 * writes them through the application's Bluetooth service, and turns frames the device sends back
 * into listener callbacks and stored records. After connecting, initDevice repeats a time sync
 * each second until the device answers. That answer triggers a version request, and the version
 * reply triggers a history request. History records collect in a list that a 30-second timer
 * uploads for the current member when a user is logged in. Live readings and results go to every
 * registered listener, and the measuring flag follows those frames and connection changes.
 */
package com.dornenex.hetai_bleapi.device;

import android.content.Intent;
import android.util.Log;

import com.dornenex.hetai_bleapi.HealthApplication;
import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.BloodPressureDataFactory;
import com.dornenex.hetai_bleapi.utils.BloodPressureUtils;
import com.dornenex.hetai_bleapi.utils.ConvertUtils;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.zennotec.services.bean.CustomRWService;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.tools.AppToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class BloodPressureDevice extends Device {

    /**
     * Rolling sequence counter for outgoing frames. It is static, so it is shared by every frame
     * createData builds, and it is only read through getNumber.
     */
    private static int number = 0;
    /**
     * Command codes the device sends back, read from the third byte of a received frame in
     * parseData.
     */
    private static final byte CALIBRATION_OVER = 0x16;
    private static final byte RESET_OVER = 0x17;
    private static final byte VERSION_RESULT = 0x18;
    private static final byte MEASURE_OVER = 0x19;
    private static final byte SYSN_TIME_RESULT = 0x12;
    private static final byte HISTORY_RECORD = 0x13;
    private static final byte BATTERY = 0x14;
    private static final byte BLOOD_PRESSURE = 0x15;
    /**
     * Command codes written as the third byte of an outgoing frame.
     */
    public static final byte GET_HISTORY_RECORD = 0x03;
    public static final byte GET_BATTERY = 0x04;
    public static final byte START_MEASURE = 0x05;
    public static final byte CALIBRATION = 0x06;
    public static final byte RESET = 0x07;
    public static final byte VERSION = 0x08;
    /**
     * Every frame starts with HEAD and ends with TAIL, and checkData tests received frames for the
     * same two values.
     */
    private static final byte HEAD = 0x7E;
    private static final byte TAIL = 0x5A;
    public static final byte SYSN_TIME = 0x02;

    /**
     * History records waiting for upload. It is synchronized because parseData adds to it while
     * the 30-second timer's callback, which runs on an RxJava scheduler thread, copies and trims
     * it.
     */
    private List<BloodPressureRecord> records = Collections.synchronizedList(new ArrayList<BloodPressureRecord>());
    /**
     * Repeating time-sync subscription from initDevice; cancelled by SYSN_TIME_RESULT or by any
     * connection change.
     */
    private Subscription sysnTimeInterval;
    /**
     * One listener per address. The map is static, and each parsed frame goes to all listeners,
     * whatever address they were stored under.
     */
    private static Map<String, DataListener> listenerMap = new HashMap<>();
    /**
     * True from the first live BLOOD_PRESSURE frame until MEASURE_OVER or a connection change.
     */
    private boolean isMeasuring = false;
    /**
     * Set while a 30-second upload timer is pending, so further history frames only add records
     * instead of arming more timers.
     */
    private boolean waitingForRecord;

    public boolean isMeasuring() {
        return isMeasuring;
    }

    /**
     * Any connect or disconnect ends the measuring state and a time sync still repeating.
     */
    @Override
    public void setConnect(boolean isConnect) {
        if (sysnTimeInterval != null) {
            sysnTimeInterval.unsubscribe();
        }
        super.setConnect(isConnect);
        isMeasuring = false;
    }

    /**
     * The holder class is initialized, and the instance built, on the first getInstance call; JVM
     * class initialization makes that happen once even with concurrent callers.
     */
    private static class SingletonHolder{
        private static final BloodPressureDevice INSTANCE = new BloodPressureDevice();
    }

    /**
     * Private so getInstance is the only way to obtain the device. The UUIDs set here address
     * every write this class makes.
     */
    private BloodPressureDevice() {
        this.deviceServiceUUID = new CustomRWService("6E400001-B5A3-F393-E0A9-E50E24DCCA9E",
                "6E400003-B5A3-F393-E0A9-E50E24DCCA9E",
                "6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    }

    public static BloodPressureDevice getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * Bitwise CRC-8, low bit first. Each byte is XORed into the register, then the register shifts
     * right eight times, XORing 0x8C whenever the bit shifted out is 1. For example {0x01} gives
     * 0x5E, and an empty array gives 0.
     */
    private static byte CRC8(byte[] data) {
        int crc = 0;
        for (int i = 0; i < data.length; i++) {
            crc = (crc ^ data[i]&0xFF);
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x01) != 0) {
                    crc = ((crc >> 1) ^ 0x8C);
                } else {
                    crc >>= 1;
                }
            }
        }
        return (byte) crc;
    }

    /**
     * Accepts a frame when its hex text starts with "7E" and ends with "5A", the HEAD and TAIL
     * values.
     */
    private static boolean checkData(byte[] data){
        boolean result = false;
        String dataStr = ConvertUtils.bytesToHexString(data).toUpperCase();

        if (dataStr.startsWith("7E") && dataStr.endsWith("5A")){
            result = true;
        }
        return result;
    }

    /**
     * Builds a frame of HEAD, sequence, cmd, payload, CRC and TAIL, so its length is the payload
     * length plus 5. The CRC covers only cmd and payload, which is why temp leaves out HEAD and
     * the sequence byte. A null payload becomes the single byte 0xFF, giving a 6-byte frame, as
     * used for RESET and GET_HISTORY_RECORD.
     */
    private static byte[] createData(byte cmd, byte[] data){
        if (data == null){
            data = new byte[]{(byte) 0xFF};
        }
        byte[] sendData = new byte[data.length + 5];
        byte[] temp = new byte[data.length + 1];
        sendData[0] = HEAD;
        sendData[1] = getNumber();
        sendData[2] = cmd;
        temp[0] = cmd;
        for (int i = 0; i < data.length; i++) {
            sendData[i + 3] = data[i];
            temp[i + 1] = data[i];
        }
        // The CRC sits right after the payload: for a 1-byte payload it is at index 4, with TAIL
        // at index 5.
        sendData[data.length + 3] = CRC8(temp);
        sendData[data.length + 4] = TAIL;
        Log.d("下发数据", ConvertUtils.bytesToHexStringWithSpace(sendData));
        return sendData;
    }

    /**
     * Returns the counter's low byte and then advances it, so sequence numbers run from 0 to 255
     * and wrap. After 255 comes 0 (256 & 0xFF), and as a byte 128 to 255 become negative values
     * with the same bits.
     */
    private static byte getNumber(){
        byte result = (byte) (number & 0xFF);
        number++;
        return result;
    }

    @Override
    public void initDevice() {
        // Without an address no write can be addressed, so the user is told and no time sync
        // starts.
        if (macAddress == null || macAddress.equals("")){
            AppToast.showToast("初始化失败，请重新尝试连接");
            return;
        }

        // First send after 100 ms, then one every second until SYSN_TIME_RESULT arrives or the
        // connection changes, and unsubscribes.
        sysnTimeInterval = Observable.interval(100, 1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Each tick reads the clock afresh, so a retry carries the current time.
                        // The year goes out as an offset from 2000 in one byte, because
                        // subtraction binds tighter than &. The month gets +1 because
                        // Calendar.MONTH counts January as 0.
                        Calendar calendar = Calendar.getInstance();
                        byte[] datas = createData(SYSN_TIME, new byte[]{
                                (byte) (calendar.get(Calendar.YEAR) - 2000 & 0xFF),
                                (byte) (calendar.get(Calendar.MONTH) + 1 & 0xFF),
                                (byte) (calendar.get(Calendar.DATE) & 0xFF),
                                (byte) (calendar.get(Calendar.HOUR_OF_DAY) & 0xFF),
                                (byte) (calendar.get(Calendar.MINUTE) & 0xFF),
                                (byte) (calendar.get(Calendar.SECOND) & 0xFF)
                        });
                        HealthApplication.bluetoothService.writeToDevice(deviceServiceUUID.getServiceUUID(),
                                deviceServiceUUID.getWriteCharaUUID(), macAddress, datas);
                    }
                });
    }

    /**
     * Keeps one listener per address, so a second call for the same address replaces the first.
     */
    public void addDataListener(String address, DataListener dataListener){
        if (!listenerMap.containsKey(address)){
            listenerMap.put(address, dataListener);
        }else {
            listenerMap.remove(address);
            listenerMap.put(address, dataListener);
        }
    }

    /**
     * An unknown address is a no-op.
     */
    public void removeListener(String address){
        if (listenerMap.containsKey(address)){
            listenerMap.remove(address);
        }
    }

    /**
     * Each value is cut to its low byte, so values above 255 wrap; for example, 300 is sent as 44.
     * This frame is built by BloodPressureDataFactory rather than by this class's createData.
     */
    public void doCalibration(int high, int low, int pulse){
        byte[] bytes = BloodPressureDataFactory.createData(CALIBRATION, new byte[]{
                (byte) (high & 0xFF),
                (byte) (low & 0xFF),
                (byte) (pulse & 0xFF)
        });
        HealthApplication.bluetoothService.writeToDevice(deviceServiceUUID.getServiceUUID(),
                deviceServiceUUID.getWriteCharaUUID(), macAddress, bytes);
    }

    /**
     * RESET has no payload, so createData adds the 0xFF filler byte. parseData passes a RESET_OVER
     * reply to listeners as onResetOver.
     */
    public void doReset(){
        byte[] bytes = createData(RESET, null);
        HealthApplication.bluetoothService.writeToDevice(deviceServiceUUID.getServiceUUID(),
                deviceServiceUUID.getWriteCharaUUID(), macAddress, bytes);
    }

    @Override
    public void parseData(byte[] data) {
        // Frames under 5 bytes cannot hold HEAD, sequence, cmd, CRC and TAIL. These, and frames
        // without the HEAD and TAIL markers, are dropped silently.
        if (data != null && data.length >= 5 && checkData(data)){

            Log.d("CustomBloodPressureUtil", "接收到的原始数据:" + ConvertUtils.bytesToHexStringWithSpace(data).toUpperCase());
            // realData is the payload between cmd and CRC, from byte 3 up to length - 3. A 16-byte
            // history frame yields the 11 payload bytes read below.
            byte cmd = data[2];
            int length = data.length - 5;
            byte[] realData = new byte[length];
            System.arraycopy(data, 3, realData, 0, length);
            int systolic, dias, PR;
            int year, month, day, hour, minute, second;
            int number;
            switch (cmd){
                // The device has taken the time, so the repeating sync stops and a version request
                // follows. VERSION_RESULT then asks for history, which completes the start-up
                // chain.
                case SYSN_TIME_RESULT:
                    if (sysnTimeInterval != null && !sysnTimeInterval.isUnsubscribed()){
                        sysnTimeInterval.unsubscribe();
                    }
                    byte[] getVersion = createData(VERSION, new byte[]{0x11});
                    HealthApplication.bluetoothService.writeToDevice(deviceServiceUUID.getServiceUUID(),
                            deviceServiceUUID.getWriteCharaUUID(), macAddress, getVersion);
                    break;
                // Payload layout: a 2-byte big-endian record number, then the year as an offset
                // from 2000, month, day, hour, minute, second, pulse, systolic and diastolic.
                // Shorter payloads are ignored.
                case HISTORY_RECORD:
                    if (realData.length < 11){
                        break;
                    }
                    // For example, bytes 0x01 0x02 give (1 << 8) | 2 = 258.
                    number = ((realData[0] & 0xFF) << 8) | (realData[1] & 0xFF);
                    year = 2000 + (realData[2] & 0xFF);
                    month = realData[3] & 0xFF;
                    day = realData[4] & 0xFF;
                    hour = realData[5] & 0xFF;
                    minute = realData[6] & 0xFF;
                    second = realData[7] & 0xFF;
                    PR = realData[8] & 0xFF;
                    systolic = realData[9] & 0xFF;
                    dias = realData[10] & 0xFF;
                    // The first history frame arms one 30-second timer. Frames that arrive
                    // meanwhile only add records, so the whole batch is uploaded once rather than
                    // once per frame.
                    if (!waitingForRecord){
                        waitingForRecord = true;
                        Observable.timer(30, TimeUnit.SECONDS)
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        // With no login nothing is sent, but the flag below still
                                        // clears, so the next history frame arms a new timer.
                                        if (UserCenterSDK.isLogin()){
                                            // A snapshot, so records added while the upload is in
                                            // flight are neither sent nor removed with this batch.
                                            final List<BloodPressureRecord> batch = new ArrayList<>(records);
                                            HeathMethods.getInstance().addBPRecords(new BaseSubscriber<List<BloodPressureRecord>>() {
                                                        @Override
                                                        public void onNext(List<BloodPressureRecord> list) {
                                                            HealthApplication.localBroadcastManager.sendBroadcast(new Intent("com.zennotec.health.record_changed"));
                                                            // Records are removed only after a successful
                                                            // upload, and only those it sent. If the upload
                                                            // fails or no user is logged in, they stay and go
                                                            // out with the next batch.
                                                            records.removeAll(batch);
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            // A 500 response ends here without reaching
                                                            // BaseSubscriber's handling; other errors are passed
                                                            // on to it.
                                                            if (e instanceof HttpException){
                                                                if (((HttpException) e).code() == 500){
                                                                    return;
                                                                }
                                                            }
                                                            super.onError(e);
                                                        }
                                                    }, RelativeMemberManager.getInstance().getCurrentMemberId(),
                                                    batch);
                                        }
                                        // Cleared as soon as the timer fires, whether or not an
                                        // upload was started.
                                        waitingForRecord = false;
                                    }
                                });
                    }
                    // A reading is stored only if none of systolic, diastolic and pulse equals
                    // 200. The timer above is armed even for a frame that is skipped here.
                    if (!(systolic == 200 || dias == 200 || PR == 200)){
                        BloodPressureRecord record = BloodPressureUtils.createRecord(macAddress, number, year,
                                month, day, hour, minute, second, systolic, dias, PR);
                        records.add(record);
                    }
                    break;
                // The first payload byte is read unsigned, from 0 to 255, and passed to every
                // listener.
                case BATTERY:
                    if (realData.length < 1){
                        break;
                    }
                    int battery = realData[0] & 0xFF;
                    Iterator<DataListener> batteryListeners = listenerMap.values().iterator();
                    while (batteryListeners.hasNext()){
                        batteryListeners.next().onBattery(battery);
                    }
                    break;
                // Live reading during a measurement. The payload order is pulse, systolic,
                // diastolic, which differs from the argument order of onBloodPressure.
                case BLOOD_PRESSURE:
                    if (realData.length < 3){
                        break;
                    }
                    PR = realData[0] & 0xFF;
                    systolic = realData[1] & 0xFF;
                    dias = realData[2] & 0xFF;
                    Iterator<DataListener> pressure = listenerMap.values().iterator();
                    while (pressure.hasNext()){
                        pressure.next().onBloodPressure(systolic, dias, PR);
                    }
                    if (!isMeasuring){
                        isMeasuring = true;
                    }
                    break;
                // Success only when the first payload byte is exactly 0x1E; any other value
                // reports failure.
                case CALIBRATION_OVER:
                    if (realData.length < 1){
                        break;
                    }
                    boolean isSuccess = realData[0] == 0x1E;
                    Iterator<DataListener> calibration = listenerMap.values().iterator();
                    while (calibration.hasNext()){
                        calibration.next().onCalibrationOver(isSuccess);
                    }
                    break;
                // Works as calibration does, but the success byte is 0x2E.
                case RESET_OVER:
                    if (realData.length < 1){
                        break;
                    }
                    boolean isResetSuccess = realData[0] == 0x2E;
                    Iterator<DataListener> dataListenerIterator = listenerMap.values().iterator();
                    while (dataListenerIterator.hasNext()){
                        dataListenerIterator.next().onResetOver(isResetSuccess);
                    }
                    break;
                // Listeners get the version before it is stored in version. After that, history is
                // requested and a sync toast is shown.
                case VERSION_RESULT:
                    if (realData.length < 1){
                        break;
                    }
                    Iterator<DataListener> versionListener = listenerMap.values().iterator();
                    while (versionListener.hasNext()){
                        versionListener.next().onVersionResult(realData[0] & 0xFF);
                    }
                    byte[] getHistory = createData(GET_HISTORY_RECORD, null);
                    HealthApplication.bluetoothService.writeToDevice(deviceServiceUUID.getServiceUUID(),
                            deviceServiceUUID.getWriteCharaUUID(), macAddress, getHistory);
                    // The empty observable completes at once and observeOn moves that completion,
                    // so the toast is shown on the Android main thread whatever thread parseData
                    // runs on.
                    Observable.empty()
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnCompleted(new Action0() {
                                @Override
                                public void call() {
                                    AppToast.showToast(R.string.msg_sync_record);
                                }
                            }).subscribe();
                    version = realData[0] & 0xFF;
                    break;
                // Same 11-byte layout as HISTORY_RECORD, but this result goes straight to
                // listeners and is not added to records or uploaded here.
                case MEASURE_OVER:
                    if (realData.length < 11){
                        break;
                    }
                    number = ((realData[0] & 0xFF) << 8) | (realData[1] & 0xFF);
                    year = 2000 + (realData[2] & 0xFF);
                    month = realData[3] & 0xFF;
                    day = realData[4] & 0xFF;
                    hour = realData[5] & 0xFF;
                    minute = realData[6] & 0xFF;
                    second = realData[7] & 0xFF;
                    PR = realData[8] & 0xFF;
                    systolic = realData[9] & 0xFF;
                    dias = realData[10] & 0xFF;
                    Iterator<DataListener> measureOver = listenerMap.values().iterator();
                    while (measureOver.hasNext()){
                        measureOver.next().onMeasureOver(number, year, month, day, hour, minute, second, systolic, dias, PR);
                    }
                    // Ends the measuring state that BLOOD_PRESSURE set.
                    if (isMeasuring){
                        isMeasuring = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * parseData calls these for every registered listener, on the thread that called parseData,
     * once per matching frame.
     */
    public interface DataListener{
        void onMeasureOver(int number,int year,int month,int day,int hour,
                           int minute,int second,int systolic,int dias,int PR);
        void onCalibrationOver(boolean isSuccess);
        void onResetOver(boolean isSuccess);
        void onVersionResult(int result);
        void onBattery(int percent);
        void onBloodPressure(int systolic, int dias, int PR);
    }

}
