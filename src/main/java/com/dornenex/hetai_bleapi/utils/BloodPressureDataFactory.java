/*
 * Encodes commands for a blood pressure monitor into framed byte packets and decodes the device's
 * reply frames into callbacks. A frame is head 0x7E, a sequence byte, an action byte, content, a
 * CRC8 of action plus content, and tail 0x5A; createData builds one with getNumber and CRC8.
 * parseData checks head and tail, slices out the content and, by action byte, calls the matching
 * DataListener method on every listener registered through bind. Listeners and the sequence
 * counter are static, so all callers share them until unbind is called.
 */
package com.dornenex.hetai_bleapi.utils;

import android.util.Log;

import com.zennotec.services.analysis.CustomRWServiceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BloodPressureDataFactory {

    /**
     * Bluetooth Callback
     */
    public interface DataListener {

        /**
         * 同步系统时间结束回调
         *
         */
        void onSysnTimeOver();

        /**
         * 某一条历史记录回调
         *
         * @param splitNo  第几条记录
         * @param year     测量年份
         * @param month    测量月份
         * @param day      测量日
         * @param hour     测量时
         * @param minute   测量分
         * @param second   测量秒
         * @param systolic 收缩压
         * @param diastolic    舒张压
         * @param pulse    脉搏
         */
        void onHistoryRecord(int splitNo, int year, int month, int day, int hour, int minute, int second,
                             int systolic, int diastolic, int pulse);

        /**
         * 电池电量回调
         *
         * @param power 电量
         */
        void onBattery(int power);

        /**
         * 测量数据回调
         *
         * @param systolic 收缩压
         * @param diastolic    舒张压
         * @param pulse    脉搏
         */
        void onBloodPressure(int systolic, int diastolic, int pulse);

        /**
         * 校准完成回调
         *
         * @param isSuccess true表示成功，false表示失败
         */
        void onCalibrationOver(boolean isSuccess);

        /**
         * 数据重置成功回调
         *
         * @param isSuccess true表示成功，false表示失败
         */
        void onResetOver(boolean isSuccess);

        /**
         * 测量结束回调
         *  @param splitNo  第几条数据
         * @param year     测量年份
         * @param month    测量月份
         * @param day      测量日
         * @param hour     测量时
         * @param minute   测量分
         * @param second   测量秒
         * @param systolic 收缩压
         * @param diastolic    舒张压
         * @param pulse    脉搏
         */
        void onMeasureOver(int splitNo, int year, int month, int day, int hour, int minute, int second,
                           int systolic, int diastolic, int pulse);

        /**
         * 版本结果回调
         *
         * @param version 版本号
         */
        void onVersionResult(int version);

    }

    /**
     * Counts every frame built; only its low byte is sent, so sequence bytes run from 0 to 255 and
     * then repeat from 0.
     */
    private static int number = 0;//循环计数器
    /**
     * Keyed by the random UUID that bind returns; parseData calls every value in it for each
     * recognised frame.
     */
    private static Map<UUID, DataListener> listenerMap = new HashMap<>();
    // 下发通用数据
    /**
     * 同步时间
     */
    public static final byte SYSN_TIME = 2;
    /**
     * 获取历史记录
     */
    public static final byte GET_HISTORY_RECORD = 3;
    /**
     * 获取电池电量
     */
    public static final byte GET_BATTERY = 4;
    /**
     * 开始测量
     */
    public static final byte START_MEASURE = 5;
    /**
     * 校准模式
     */
    public static final byte CALIBRATION = 6;
    /**
     * 重置数据
     */
    public static final byte RESET = 7;
    /**
     * 获取当前版本号
     */
    public static final byte VERSION = 8;
    // 上传通用数据
    /**
     * 同步数据结果
     */
    private static final byte SYSN_TIME_RESULT = 18;
    /**
     * 历史记录
     */
    private static final byte HISTORY_RECORD = 19;
    /**
     * 电池电量
     */
    private static final byte BATTERY = 20;
    /**
     * 血压数据
     */
    private static final byte BLOOD_PRESSURE = 21;
    /**
     * 校准完成
     */
    private static final byte CALIBRATION_OVER = 22;
    /**
     * 重置成功
     */
    private static final byte RESET_OVER = 23;
    /**
     * 版本号
     */
    private static final byte VERSION_RESULT = 24;
    /**
     * 测量结束
     */
    private static final byte MEASURE_OVER = 25;
    // 帧尾帧头类型
    /**
     * 帧头
     */
    private static final byte HEAD = 0x7E;
    /**
     * 帧尾
     */
    private static final byte TAIL = 0x5A;

    /**
     * 处理血压计返回的数据
     *
     * @param data 数据
     */
    public static void parseData(byte[] data) {
        // Nothing is decoded unless CustomRWServiceUtil.listeners is non-empty; an empty
        // listenerMap does not stop parsing, it only means no callback runs.
        if(CustomRWServiceUtil.listeners.size()>0){
            // 检测数据
            if (checkData(data)) {
                Log.d("CustomBloodPressureUtil", "接收到的原始数据:" + ConvertUtils.bytesToHexStringWithSpace(data).toUpperCase());
                // 获取类型
                byte type = data[2];
                // Content is everything between the action and the trailing CRC and tail bytes,
                // hence length minus 5; a frame shorter than 5 bytes that passes checkData makes
                // this negative and throws NegativeArraySizeException.
                byte[] content = new byte[data.length - 5];
                System.arraycopy(data, 3, content, 0, data.length - 5);
                switch (type) {
                    // 同步系统时间结果
                    case SYSN_TIME_RESULT:
                        for (DataListener listener : listenerMap.values()) {
                            listener.onSysnTimeOver();
                        }
                        break;
                    // 历史记录
                    case HISTORY_RECORD:
                        // The record number is big-endian over content bytes 0 and 1, so bytes
                        // 0x01 0x02 give 256 + 2 = 258; this case reads content[0..10], so a
                        // shorter frame throws ArrayIndexOutOfBoundsException.
                        int splitNo = (content[0] & 0xFF) << 8;
                        splitNo = splitNo | (content[1] & 0xFF);
                        // The year byte holds an offset that is added to 2000, and the masks read
                        // each byte as 0 to 255 rather than as a signed value.
                        int year = (content[2] & 0xFF) + 2000;
                        int month = content[3] & 0xFF;
                        int day = content[4] & 0xFF;
                        int hour = content[5] & 0xFF;
                        int minute = content[6] & 0xFF;
                        int second = content[7] & 0xFF;
                        // The frame carries pulse before systolic and diastolic, while the
                        // callback takes systolic, diastolic, pulse; both orders must be kept when
                        // editing.
                        int pulse = content[8] & 0xFF;
                        int systolic = content[9] & 0xFF;
                        int diastolic = content[10] & 0xFF;
                        for (DataListener listener : listenerMap.values()) {
                            listener.onHistoryRecord(splitNo, year, month, day, hour, minute, second,
                                    systolic, diastolic, pulse);
                        }
                        break;
                    // 电池电量
                    case BATTERY:
                        int power = content[0] & 0xFF;
                        for (DataListener listener : listenerMap.values()) {
                            listener.onBattery(power);
                        }
                        break;
                    // 血压数据
                    case BLOOD_PRESSURE:
                        // Uses the same byte order as the record (pulse, systolic, diastolic) and
                        // reuses the variables declared in the history case.
                        pulse = content[0] & 0xFF;
                        systolic = content[1] & 0xFF;
                        diastolic = content[2] & 0xFF;
                        for (DataListener listener : listenerMap.values()) {
                            listener.onBloodPressure(systolic, diastolic, pulse);
                        }
                        break;
                    // 校准完成
                    case CALIBRATION_OVER:
                        // Success only when the first content byte equals 0x1E; any other value
                        // reports failure.
                        boolean isSuccess = (content[0] == 0x1E);
                        for (DataListener listener : listenerMap.values()) {
                            listener.onCalibrationOver(isSuccess);
                        }
                        break;
                    // 重置成功
                    case RESET_OVER:
                        // Same test as calibration, but against 0x2E.
                        isSuccess = (content[0] == 0x2E);
                        for (DataListener listener : listenerMap.values()) {
                            listener.onResetOver(isSuccess);
                        }
                        break;
                    // 版本号
                    case VERSION_RESULT:
                        int vsersion = content[0] & 0xFF;
                        for (DataListener listener : listenerMap.values()) {
                            listener.onVersionResult(vsersion);
                        }
                        break;
                    // 测量结束
                    case MEASURE_OVER:
                        splitNo = (content[0] & 0xFF) << 8;
                        splitNo = splitNo | (content[1] & 0xFF);
                        year = (content[2] & 0xFF) + 2000;
                        month = content[3] & 0xFF;
                        day = content[4] & 0xFF;
                        hour = content[5] & 0xFF;
                        minute = content[6] & 0xFF;
                        second = content[7] & 0xFF;
                        pulse = content[8] & 0xFF;
                        systolic = content[9] & 0xFF;
                        diastolic = content[10] & 0xFF;
                        for (DataListener listener : listenerMap.values()) {
                            listener.onMeasureOver(splitNo, year, month, day, hour, minute, second,
                                    systolic, diastolic, pulse);
                        }
                        break;
                }
            }
        }

    }

    /**
     * 检测返回的数据格式是否符合规定
     *
     * @param data 数据
     * @return true表示无误，false表示有误
     */
    private static boolean checkData(byte[] data) {
        boolean result = false;
        // Acceptance tests only whether the hex text starts with 7E and ends with 5A; the sequence
        // and checksum bytes play no part.
        String temp = ConvertUtils.bytesToHexString(data);
        if (temp.toUpperCase()
                .startsWith("7E")
                && temp
                .toUpperCase()
                .endsWith("5A")) {
            result = true;
        }
        return result;
    }

    /**
     * 绑定监听器
     *
     * @param listenser 监听器
     * @return UUID，用于解绑用
     */
    public static UUID bind(DataListener listenser) {
        UUID uuid;
        // Each call gets a fresh random key, so binding the same listener twice stores it twice
        // and it is called twice per frame.
        uuid = UUID.randomUUID();
        listenerMap.put(uuid, listenser);

        return uuid;
    }

    /**
     * 解绑所有监听器
     */
    public static void unbind() {
        listenerMap.clear();
    }

    /**
     * 根据UUID解绑指定监听器
     *
     * @param uuid 你的UUID
     */
    public static void unbind(UUID uuid) {
        // An unknown or already removed UUID is ignored.
        if (listenerMap.containsKey(uuid)) {
            listenerMap.remove(uuid);
        }
    }

    /**
     * 获取协议数据
     *
     * @param action  Action类型
     * @param content 详细内容
     * @return 协议数据
     */
    public static byte[] createData(byte action, byte[] content) {
        // A null content becomes the single byte 0xFF, so every frame has at least one content
        // byte and is at least 6 bytes long.
        if (content == null) {
            content = new byte[]{(byte) 0xFF}; // 避免上位机下发空包
        }
        // 帧头+帧序+Action+Content+CheckSum+帧尾
        byte[] data = new byte[content.length + 5];
        // temp gathers just the action and the content, which is what the checksum covers; head
        // and sequence are excluded.
        byte[] temp = new byte[content.length + 1];
        data[0] = HEAD;
        data[1] = getNumber();
        data[2] = action;
        temp[0] = action;
        for (int i = 0; i < content.length; i++) {
            data[i + 3] = content[i];
            temp[i + 1] = content[i];
        }
        // For GET_BATTERY with null content, the frame is 7E, sequence, 04, FF, CRC8 of {04, FF},
        // 5A.
        data[content.length + 3] = CRC8(temp);
        data[content.length + 4] = TAIL;
        Log.d("下发数据", ConvertUtils.bytesToHexStringWithSpace(data));
        return data;
    }

    /**
     * 获取序列值,已自增
     *
     * @return 当前帧序
     */
    private static byte getNumber() {
        // Returns the value before incrementing; the cast keeps the low byte, so count 255 sends
        // 0xFF and count 256 sends 0x00, and after int overflow the low byte still cycles.
        byte temp = (byte) (number & 0xFF);
        number++;
        return temp;
    }

    /**
     * CRC8校验
     *
     * @param bytes 源数据
     * @return CRC8结果
     */
    private static byte CRC8(byte[] bytes) {
        // Reflected CRC-8, computed bit by bit: initial value 0, polynomial 0x8C applied after
        // each right shift that drops a 1, and no final XOR; only the low 8 bits are ever set.
        int crc = 0x00;
        int poly = 0x8C;
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            crc ^= b & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x01) != 0) {
                    crc = crc >> 1;
                    crc ^= poly;
                } else {
                    crc = crc >> 1;
                }
            }
        }
        return (byte) crc;
    }
}
