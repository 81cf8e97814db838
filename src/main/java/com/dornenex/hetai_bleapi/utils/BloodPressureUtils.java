/*
 * Classifies blood pressure readings into six levels and turns device records into
 * BloodPressureRecord objects. Systolic and diastolic values are each graded 0 to 5 by fixed
 * thresholds, the higher grade wins, and LEVEL_LIST maps that grade to a level string. Description
 * texts and default readings come from JSON files under the app's files directory, so setLevelDesc
 * and setDefaultSystolic must run before getLevelDesc returns non-null or the default getters
 * return anything but 0.
 */
package com.dornenex.hetai_bleapi.utils;

import android.content.Context;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureUtils {

    /**
     * Indexed by level like LEVEL_LIST, so level 3 uses bp_mild.
     */
    public static final int[] LEVEL_COLOR = new int[]{R.color.bp_ideal, R.color.bp_normal, R.color.bp_normal_high,
            R.color.bp_mild, R.color.bp_moderate, R.color.bp_severe};
    public static final List<String> LEVEL_LIST = new ArrayList<>();
    //BP Sequence
    public static final int[] SYSTOLIC_LEVEL_VALUE = new int[]{
            120, 130, 140, 160, 180, 200
    };
    /**
     * After the first entry, each entry is the gap to the previous threshold in
     * SYSTOLIC_LEVEL_VALUE; for example, 140 minus 130 gives 10.
     */
    public static final float[] SYSTOLIC_LEVEL_DIFFERENCE = new float[]{
            30, 10, 10, 20, 20, 20
    };
    public static final int[] DIASTOLIC_LEVEL_VALUE = new int[]{
            80, 85, 90, 100, 110, 120
    };
    /**
     * The same rule holds for diastolic: 90 minus 85 gives 5.
     */
    public static final float[] DIASTOLIC_LEVEL_DIFFERENCE = new float[]{
            20, 5, 5, 10, 10, 10
    };
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static Map<String, String> level_desc = new HashMap<>();
    private static int DEFAULT_SYSTOLIC = 0;
    private static int DEFAULT_DIASTOLIC = 0;


    static {
        // This order fixes each level's index: getLevelString and getLevel(String) rely on
        // IDEAL_BP at 0 through SEVERE_HTN at 5.
        LEVEL_LIST.add("IDEAL_BP");
        LEVEL_LIST.add("NORMAL_BP");
        LEVEL_LIST.add("NORMAL_HIGH_BP");
        LEVEL_LIST.add("MILD_HTN");
        LEVEL_LIST.add("MODERATE_HTN");
        LEVEL_LIST.add("SEVERE_HTN");
    }



    public static BloodPressureRecord createRecord(String key,int splitNo, int year, int month, int day,
                                                  int hour, int minute, int second, int systolic, int diastolic, int pulse) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so month 1 is stored as 0; milliseconds are kept from the
        // current time, but the format never prints them.
        calendar.set(year, month - 1, day, hour, minute, second);
        // All numbers are stored as strings, and the level string is derived from systolic and
        // diastolic here.
        return new BloodPressureRecord(key,splitNo+"",systolic+"",diastolic+ "", pulse+"",
                SDF.format(calendar.getTime()), getLevelString(systolic, diastolic));
    }


    /**
     * 获取默认舒张压
     *
     * @return int 舒张压
     */
    public static int getDefaultDiastolic() {
        return DEFAULT_DIASTOLIC;
    }

    /**
     * 获取默认收缩压
     *
     * @return int 收缩压
     */
    public static int getDefaultSystolic() {
        return DEFAULT_SYSTOLIC;
    }

    /**
     * 获取舒张压等级
     *
     * @param diastolic    舒张压
     * @return 等级0-5（IDEAL/NORMAL/NORMAL_HIGH/MILD/MODERATE/SEVERE）
     */
    public static int getDiastolicLevel(int diastolic) {
        // Bounds are inclusive: 80 is level 0 and 81 is level 1; anything above 110 is level 5.
        if (diastolic <= 80) {
            return 0;
        } else if (diastolic <= 85) {
            return 1;
        } else if (diastolic <= 90) {
            return 2;
        } else if (diastolic <= 100) {
            return 3;
        } else if (diastolic <= 110) {
            return 4;
        } else {
            return 5;
        }
    }
    /**
     * 获取血压等级，取收缩压与舒张压等级中较高者
     *
     * @return 等级0-5（IDEAL/NORMAL/NORMAL_HIGH/MILD/MODERATE/SEVERE）
     */
    public static int getLevel(int systolic, int diastolic) {
        // Takes the higher of the two grades: 135/95 gives systolic 2 and diastolic 3, so the
        // level is 3.
        return getSystolicLevel(systolic)>getDiastolicLevel(diastolic)?getSystolicLevel(systolic):getDiastolicLevel(diastolic);
    }
    /**
     * 根据描述获取血压等级
     *
     * @return 等级，未知描述返回-1
     */
    public static int getLevel(String level) {
        // Returns -1 for any string not in LEVEL_LIST, including one that differs only in case.
        return LEVEL_LIST.indexOf(level);
    }

    /**
     * 获取血压描述语
     *
     * @param systolic     收缩压
     * @param diastolic    舒张压
     * @return 血压描述语
     */
    public static String getLevelDesc(int systolic, int diastolic) {
        // Null until setLevelDesc has loaded the descriptions.
        return level_desc.get(getLevelString(systolic, diastolic));
    }

    /**
     * 根据描述获取描述语
     *
     * @param level 血压描述
     * @return 血压描述语
     */
    public static String getLevelDesc(String level) {
        return level_desc.get(level);
    }

    /**
     * 获取血压描述
     *
     * @param systolic     收缩压
     * @param diastolic    舒张压
     * @return IDEAL_BP,NORMAL_BP,NORMAL_HIGH_BP,MILD_HTN,MODERATE_HTN,SEVERE_HTN
     */
    public static String getLevelString(int systolic, int diastolic) {
        return LEVEL_LIST.get(getLevel(systolic, diastolic));
    }

    /**
     * 获取收缩压等级
     *
     * @param systolic    收缩压
     * @return 等级0-5（IDEAL/NORMAL/NORMAL_HIGH/MILD/MODERATE/SEVERE）
     */
    public static int getSystolicLevel(int systolic) {
        if (systolic <= 120) {
            return 0;
        } else if (systolic <= 130) {
            return 1;
        } else if (systolic <= 140) {
            return 2;
        } else if (systolic <= 160) {
            return 3;
        } else if (systolic <= 180) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * 从数据文件读取默认收缩压和舒张压
     *
     * @param context 上下文
     */
    public static void setDefaultSystolic(Context context) {
        try {
            // The path is the files dir, then /data/, the data version, then
            // /data/default-bp.json; lines are concatenated without their line breaks.
            File default_bp_json = new File(context.getFilesDir() + "/data/" + SPUtils.getDataVersion() + "/data/default-bp.json");
            BufferedReader reader = new BufferedReader(new FileReader(default_bp_json));
            String line;
            StringBuffer json = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
            String jStr = json.toString();
            reader.close();

            JSONObject jsonObject = new JSONObject(jStr);
            String systolic = jsonObject.getString("systolic");
            String diastolic = jsonObject.getString("diastolic");
            // A missing file, a missing key or bad JSON keeps the earlier defaults (0 at start),
            // but a non-numeric value throws NumberFormatException past these catches, and by then
            // systolic may already be set.
            DEFAULT_SYSTOLIC = Integer.parseInt(systolic);
            DEFAULT_DIASTOLIC = Integer.parseInt(diastolic);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置血压结论
     *
     * @param context 上下文
     */
    public static void setLevelDesc(Context context) {
        try {
            // Reads BP_Results.json from the same versioned directory as the defaults.
            File bp_result_json = new File(context.getFilesDir() + "/data/" + SPUtils.getDataVersion() + "/data/BP_Results.json");
            BufferedReader reader = new BufferedReader(new FileReader(bp_result_json));
            String line;
            StringBuffer json = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
            String jStr = json.toString();
            reader.close();

            JSONObject jsonObject = new JSONObject(jStr);
            // Every level key must exist; getString throws at the first missing one, leaving the
            // levels before it stored and the rest absent.
            for(String level:LEVEL_LIST){
                level_desc.put(level,jsonObject.getString(level));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
