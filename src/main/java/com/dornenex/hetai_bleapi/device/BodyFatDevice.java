/*
 * Drives the body-fat scale through one shared instance. Once the BLE link reports ready,
 * initDevice writes a fixed command twice. Each later notification reaches parseData, which
 * decodes weight and impedance from a hex copy of the packet. Those values, together with the
 * stored height, sex, age and level, go into HTBodyfatGeneral, and the resulting BodyFatRecord
 * goes to the one registered listener. parseData reads the user fields when it decodes, so callers
 * should set user info before measuring. The listener, user info and receiveData gate persist
 * across screens because the instance is process-wide.
 */
package com.dornenex.hetai_bleapi.device;

import android.util.Log;

import com.fenroro.libHTBodyfat.HTBodyfatGeneral;
import com.dornenex.hetai_bleapi.HealthApplication;
import com.dornenex.hetai_bleapi.network.entity.BodyFatRecord;
import com.dornenex.hetai_bleapi.utils.ConvertUtils;
import com.dornenex.hetai_bleapi.utils.UtilTooth;
import com.zennotec.services.bean.CustomRWService;
import com.zennotec.usercenter.sdk.tools.AppToast;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

/**
 * 体脂称Device对象
 */
public class BodyFatDevice extends Device {

    /**
     * 当前实例是否允许接收数据
     * 入参（true=允许接收并解析数据，false=不允许接收并解析数据）
     */
    private boolean receiveData = true;

    /**
     * 测量数据的用户的身高
     */
    private int userHeight = 175;
    /**
     * 测量数据的用户的性别
     */
    private int userSex = 1;
    /**
     * 测量数据的用户的等级
     */
    private int userLevel = 0;
    /**
     * 测量数据的用户的年龄
     */
    private int userAge = 25;

    /**
     * 测量数据后应该将数据交给上一级接收
     */
    private OnRecordReceived listener;

    /**
     * The constructor is private so the holder's instance is the only one. The three UUID strings
     * select the service and characteristics this scale is reached through, and initDevice writes
     * via the write characteristic set here.
     */
    private BodyFatDevice() {
        deviceServiceUUID = new CustomRWService("0000FFF0-0000-1000-8000-00805F9B34FB", "0000FFF4-0000-1000-8000-00805F9B34FB", "0000FFF1-0000-1000-8000-00805F9B34FB");
    }

    /**
     * The holder class is loaded, and the instance built, on the first call; JVM class
     * initialization makes that one-time creation thread-safe.
     */
    public static BodyFatDevice getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Converts a hex string two characters at a time into bytes, accepting upper or lower case. An
     * odd length or a non-hex character throws inside the try, and the method then returns null
     * rather than a partial array.
     */
    private byte[] hexStringToByteArray(String hexString) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < hexString.length(); i += 2) {
                char firstChar = hexString.charAt(i);
                int secondIndex = i + 1;
                if (secondIndex >= hexString.length()) {
                    throw new IllegalArgumentException(
                            "hexUtil.odd");
                }
                char secondChar = hexString.charAt(secondIndex);

                byte firstByte = (byte) 0x00;
                if (firstChar >= 0x30 && firstChar <= 0x39) {
                    firstByte += (byte) ((firstChar - 0x30) * 0x10);
                } else if (firstChar >= 0x61 && firstChar <= 0x66) {
                    firstByte += (byte) (((firstChar - 0x61) + 10) * 0x10);
                } else if (firstChar >= 0x41 && firstChar <= 0x46) {
                    firstByte += (byte) (((firstChar - 0x41) + 10) * 0x10);
                } else {
                    throw new IllegalArgumentException(
                            "hexUtil.bad");
                }

                byte secondByte = (byte) 0x00;
                if (secondChar >= 0x30 && secondChar <= 0x39) {
                    secondByte = (byte) (secondChar - 0x30);
                } else if (secondChar >= 0x61 && secondChar <= 0x66) {
                    secondByte = (byte) ((secondChar - 0x61) + 10);
                } else if (secondChar >= 0x41 && secondChar <= 0x46) {
                    secondByte = (byte) ((secondChar - 0x41) + 10);
                } else {
                    throw new IllegalArgumentException(
                            "hexUtil.bad");
                }

                // Byte arithmetic wraps but keeps the right 8 bits. For "cb", 'c' gives (byte)192
                // = -64 and 'b' gives 11, and -64 + 11 = -53, which has the bits of 0xCB.
                byte fullByte = (byte) (firstByte + secondByte);
                out.write(fullByte);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return out.toByteArray();
    }

    /**
     * Returns 0 for null or empty input; any other text is parsed as base-16, and non-hex
     * characters throw NumberFormatException to the caller.
     */
    private int hexToTen(String hex) {

        if (hex == null || (hex != null && "".equals(hex)))
            return 0;
        return Integer.valueOf(hex, 16);
    }

    /**
     * Builds the command that initDevice writes: a fixed prefix and payload followed by one XOR
     * checksum byte. Only fd, 37, 00 and 01 enter the XOR, and the trailing zero bytes would not
     * change it: 0xFD ^ 0x37 = 0xCA, ^ 0x00 = 0xCA, ^ 0x01 = 0xCB. The result is
     * "fd370001000000000000cb", which is 11 bytes.
     */
    public byte[] createData() {

        //异或校验
        int total = hexToTen("fd") ^ hexToTen("37") ^ hexToTen("00") ^ hexToTen("01");
        String total_hex = Integer.toHexString(total);
        String value = "fd37" + "0001000000000000" + total_hex;
        return hexStringToByteArray(value);
    }

    @Override
    public void initDevice() {

        // A MAC is required because the write is addressed by it; DeviceService sets it when a
        // scan matches the scale.
        if (macAddress == null || macAddress.equals("")) {
            AppToast.showToast("初始化失败，请重新尝试连接");
            return;
        }
        // interval(0, 500 ms) with take(2) emits at 0 ms and at 500 ms, so the same command goes
        // out twice and then the stream completes.
        Observable.interval(0, 500, TimeUnit.MILLISECONDS)
                .take(2)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        HealthApplication.bluetoothService.writeToDevice(deviceServiceUUID.getServiceUUID(), deviceServiceUUID.getWriteCharaUUID(), macAddress, createData());
                    }
                });
    }

    /**
     * 解析称返回的数据
     *
     * @param bytes
     */
    @Override
    public void parseData(byte[] bytes) {
        if (!receiveData) {
            return;
        }
        String result = ConvertUtils.bytesToHexString(bytes).toUpperCase();
        // Only packets whose first byte is 0xCF are decoded; all others are ignored. The packet
        // must hold at least 11 bytes, because the first 22 hex characters are kept and substrings
        // are read up to index 18.
        if (result.startsWith("CF")) {
            result = result.substring(0, 22);
            // The gate closes before decoding and a timer reopens it, so a second CF packet within
            // 2 seconds is dropped even if this one fails to decode.
            receiveData = false;
            // 2秒间隔内只接收一条
            Observable.timer(2, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    receiveData = true;
                }
            });
            BodyFatRecord record = new BodyFatRecord();
            //阻抗
            String ZTwoLegs = result.substring(14, 16) + result.substring(12, 14) + result.substring(10, 12);
            int ZTwoLegs_ten = hexToTen(ZTwoLegs);

            //体重
            int weight_ten = hexToTen(result.substring(8, 10) + result.substring(6, 8));
            double weight = (float) weight_ten / 100f;
            BigDecimal bigDecimal = new BigDecimal(weight);
            double weightKg = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

            //阻抗系数
            String Zcoefficient = result.substring(16, 18);

            try {
                // Built from the rounded weight, the current user fields and the decoded
                // impedance. Anything thrown here or below is printed, and the listener is not
                // called for this packet.
                HTBodyfatGeneral htBodyfatGeneral = new HTBodyfatGeneral(weightKg, userHeight, userSex, userAge, userLevel, ZTwoLegs_ten);

                Log.e("BodyFatDevice", "输入参数==>体重：" + weightKg + "  身高:" + userHeight + "  性别:" + userSex + "  年龄:" + userAge + "  类型:" + userLevel + "  阻抗:" + ZTwoLegs_ten);
                Log.e("BodyFatDevice", "计算结果==>" + htBodyfatGeneral.getBodyfatParameters() + "====阻抗系数++>" + ZTwoLegs_ten);
                // A return of 0 fills every composition field; any other value falls back to a
                // record holding only weight and a locally computed BMI.
                if (htBodyfatGeneral.getBodyfatParameters() == 0) {

                    record.setWeight(weightKg + "");
                    record.setBmi(UtilTooth.keep1Point3(htBodyfatGeneral.BMI) + "");//bmi
                    record.setBmr(htBodyfatGeneral.BMR + "");//bmr
                    record.setFat(UtilTooth.keep1Point3(htBodyfatGeneral.bodyfatPercentage) + "");//脂肪含量
                    record.setWater_content(UtilTooth.keep1Point3(htBodyfatGeneral.waterPercentage) + "");//水分
                    record.setBone_mass(UtilTooth.keep1Point3(htBodyfatGeneral.boneKg) + "");//骨量
                    record.setMuscle(UtilTooth.keep1Point3(htBodyfatGeneral.muscleKg) + "");//肌肉
                    record.setVisceral_fat(htBodyfatGeneral.VFAL + "");//VFAL
                    Log.e("BodyFatDevice", "阻抗:" + htBodyfatGeneral.ZTwoLegs + "Ω  BMI:" + String.format("%.1f", htBodyfatGeneral.BMI) + "  BMR:" + htBodyfatGeneral.BMR
                            + "  内脏脂肪:" + htBodyfatGeneral.VFAL + "  骨量:" + String.format("%.1fkg", htBodyfatGeneral.boneKg) + "  脂肪率:" + String.format("%.1f%%", htBodyfatGeneral.bodyfatPercentage)
                            + "  水分:" + String.format("%.1f%%", htBodyfatGeneral.waterPercentage) + "  肌肉:" + String.format("%.1fkg", htBodyfatGeneral.muscleKg) + "\r\n");

                } else {

                    record.setWeight(weightKg + "");
                    //只测体重bmi
                    float h = userHeight / 100f;
                    record.setBmi(UtilTooth.myround(UtilTooth.countBMI2(((float) weightKg), h)) + "");
                }


                // Only the last listener set receives records; with none set, the record is
                // discarded.
                if (listener != null) {
                    listener.onReceived(record);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 向外提供的接收测量数据的接口
     *
     * @param listener
     */
    public void setListener(OnRecordReceived listener) {
        // Replaces any earlier listener, since one instance serves the whole app.
        this.listener = listener;
    }

    /**
     * 设置测量数据的用户信息
     *
     * @param userHeight
     * @param userSex
     * @param userLevel
     * @param userAge
     */
    public void setUserInfo(int userHeight, int userSex, int userLevel, int userAge) {
        // These values are read at decode time, so a change applies to the next accepted packet,
        // not to one already parsed.
        this.userHeight = userHeight;
        this.userSex = userSex;
        this.userLevel = userLevel;
        this.userAge = userAge;
    }

    /**
     * 工具方法，清理引用链
     */
    public void unbindListener() {
        // Lets a screen drop its reference from the long-lived instance; records parsed afterwards
        // are discarded.
        listener = null;
    }

    /**
     * 接收测量数据的接口
     */
    public interface OnRecordReceived {
        void onReceived(BodyFatRecord record);
    }


    /**
     * 使用静态内部类提供一个全局唯一对象实例
     */
    private static class SingletonHolder {
        private static final BodyFatDevice INSTANCE = new BodyFatDevice();
    }
}
