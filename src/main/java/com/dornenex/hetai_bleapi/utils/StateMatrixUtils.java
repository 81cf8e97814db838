/*
 * Turns body-composition readings (BMI, body fat, body water, visceral fat, weight, muscle,
 * metabolic rate and bone mass) into three outputs each: a marker position from 0 to 100 on a
 * segmented bar, a status label, and a drawable resource id for that label's background. The bar
 * geometry lives in static fields that init fills from a pixel width and gap. Every ProcessMatrix
 * method except the weight one reads those fields, so init must run before them. The gate lists
 * the methods compare against come either from fixed constants or from the GetItemNGatesNum
 * builders. Those builders have GetItemNGatesStr twins that return the same limits as display
 * text.
 */
package com.dornenex.hetai_bleapi.utils;

import android.util.Log;

import com.dornenex.hetai_bleapi.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class StateMatrixUtils {

    /**
     * Only init assigns these five fields and they start at 0. Before init runs, every
     * ProcessMatrix method that uses them returns 0 for any in-range value and 100 only past the
     * top of the range.
     */
    private static float perSpaceWidth;  //每个Space在'状态矩阵'中所占宽度，占比为（0-100）
    private static float perWidth3;      //三分法时每个横条的宽度，占比为（0-100）
    private static float perWidth4;      //四分法时每个横条的宽度，占比为（0-100）

    private static float perWidth3WithSpace;        //每个三区间所占宽度，计算时考虑Space宽度，占比为（0-100）
    private static float perWidth4WithSpace;        //每个四区间所占宽度，计算时考虑Space宽度，占比为（0-100）

    /**
     * Converts pixel sizes into percentages of the whole bar. A three-bar layout has two gaps and
     * a four-bar layout has three, so the bars plus gaps always add up to 100. For example, width
     * 300 and spaceWidth 6 give perSpaceWidth 2, perWidth3 32 (3×32+2×2=100) and perWidth4 23.5
     * (4×23.5+3×2=100). A width of 0 makes every value non-finite.
     */
    public static void init(int width, int spaceWidth) {
        perSpaceWidth = 100 * (float) spaceWidth / (float) width;
        perWidth3 = 100 * (float) (width - spaceWidth * 2) / (float) width / 3;
        perWidth4 = 100 * (float) (width - spaceWidth * 3) / (float) width / 4;
        // A WithSpace value is the distance from one bar's start to the next bar's start.
        // Multiplying it by k gives the left edge of bar k, counted from 0, and the ProcessMatrix
        // methods add that edge to the offset inside the bar.
        perWidth3WithSpace = perWidth3 + perSpaceWidth;
        perWidth4WithSpace = perWidth4 + perSpaceWidth;

        Log.d("StateMatrixUtils", "perSpaceWidth:" + perSpaceWidth);
        Log.d("StateMatrixUtils", "perWidth3:" + perWidth3);
        Log.d("StateMatrixUtils", "perWidth4:" + perWidth4);
        Log.d("StateMatrixUtils", "perWidth3WithSpace:" + perWidth3WithSpace);
        Log.d("StateMatrixUtils", "perWidth4WithSpace:" + perWidth4WithSpace);
    }

    /**
     * 按身高（厘米，0时按1.7米计算）求BMI为18.5时对应的体重
     *
     * @param height
     * @return
     */
    public static String GetItem1NumFst(int height) {
        // Weight is height in metres squared times the BMI limit. A height of 0 is replaced by 1.7
        // metres, the same result as passing 170. For example, height 170 gives 2.89×28 = 80.92,
        // returned as "80.9" by the Trd variant.
        double weight = Math.pow(height == 0 ? 1.7 : height / 100.0, 2.0) * 18.5;
        // The "#.0" pattern keeps one decimal using DecimalFormat's default half-even rounding,
        // and it prints no leading zero for values under 1.
        return new DecimalFormat("#.0").format(weight);
    }

    /**
     * 按身高（厘米，0时按1.7米计算）求BMI为24时对应的体重
     *
     * @param height
     * @return
     */
    public static String GetItem1NumSec(int height) {
        double weight = Math.pow(height == 0 ? 1.7 : height / 100.0, 2.0) * 24.0;
        return new DecimalFormat("#.0").format(weight);
    }

    /**
     * 按身高（厘米，0时按1.7米计算）求BMI为28时对应的体重
     *
     * @param height
     * @return
     */
    public static String GetItem1NumTrd(int height) {
        double weight = Math.pow(height == 0 ? 1.7 : height / 100.0, 2.0) * 28.0;
        return new DecimalFormat("#.0").format(weight);
    }

    /**
     * 体内水分第一个阀值字符串
     *
     * @param gender
     * @return
     */
    public static String GetItem2NumFst(int gender) {
        // These strings repeat the lower body-water limits (0.45 for gender 0, 0.55 otherwise)
        // hard-coded in the three bodyWater methods, so a change must be made in all of them.
        if (gender == 0) {
            return "45.0%";
        }
        return "55.0%";
    }

    /**
     * 体内水分第二个阀值字符串
     *
     * @param gender
     * @return
     */
    public static String GetItem2NumSec(int gender) {
        // Repeats the upper body-water limits, 0.6 for gender 0 and 0.65 otherwise, used by the
        // bodyWater methods.
        if (gender == 0) {
            return "60.0%";
        }
        return "65.0%";
    }

    /**
     * 将体脂的值分别插入到对应阈值中转换成小数
     *
     * @param data
     * @param num
     * @return
     */
    public static int bodyFatProcessMatrix(float data, ArrayList<Double> num) {
        // The reading arrives as a percent and is turned into a fraction so it can be compared
        // with fractional gates such as those from GetItem3GatesNum. num must hold at least three
        // ascending values, or the get calls throw.
        data = (float) (data / 100.0);
        // The bar spans 5% to 45%. Anything below pins the marker to the left end, and each gate
        // interval is stretched linearly across one of four bars.
        if (data < 0.05) {
            return 0;
        }
        if (data < num.get(0)) {
            return (int) ((data - 0.05) / (num.get(0) - 0.05) * perWidth4);
        }
        if (data < num.get(1)) {
            // Worked example with the init example above and gates 0.11, 0.17, 0.22: a reading of
            // 14 becomes 0.14, which is half of the way through the second interval. That gives
            // 0.5×23.5 + 25.5 = 37.25, truncated to 37.
            return (int) ((data - num.get(0)) / (num.get(1) - num.get(0)) * perWidth4 + perWidth4WithSpace);
        }
        if (data < num.get(2)) {
            return (int) ((data - num.get(1)) / (num.get(2) - num.get(1)) * perWidth4 + perWidth4WithSpace * 2);
        }
        if (data < 0.45) {
            return (int) ((data - num.get(2)) / (0.45 - num.get(2)) * perWidth4 + perWidth4WithSpace * 3);
        }

        // Readings at or past 45% pin the marker to the right end.
        return 100;
    }

    /**
     * 获取人体脂肪率提示语
     *
     * @param data 人体脂肪率的值
     * @param num
     * @return
     */
    public static String bodyFatStateMatrix(float data, ArrayList<Double> num) {
        // Uses the same gates as bodyFatProcessMatrix. Because each test is a strict less-than, a
        // reading exactly on a gate gets the higher label, matching the bar it is drawn in.
        data = (float) (data / 100.0);
        if (data < num.get(0)) {
            return "偏瘦";
        }
        if (data < num.get(1)) {
            return "标准";
        }
        if (data < num.get(2)) {
            return "微胖";
        }
        return "肥胖";
    }

    /**
     * 根据人体脂肪值，设置对应提示语的背景颜色
     *
     * @param data
     * @param num
     * @return
     */
    public static int bodyFatStateBackGround(float data, ArrayList<Double> num) {
        data = (float) (data / 100.0);
        if (data < num.get(0)) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        if (data < num.get(1)) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        if (data < num.get(2)) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        return R.drawable.bg_main_color_radius_line_05;

    }

    /**
     * bmi的值插在背景条中的位置
     *
     * @param data
     * @return
     */
    public static int bmiProcessMatrix(float data) {
        // BMI bar: 10 to 18.5, 18.5 to 24, 24 to 28 and 28 to 40 map to the four bars. With the
        // init example, BMI 21 gives (2.5/5.5)×23.5 + 25.5 ≈ 36.2, which becomes 36. BMI 30 gives
        // (2/12)×23.5 + 76.5 ≈ 80.4, which becomes 80.
        if (data < 10) {
            return 0;
        }
        if (data < 18.5) {
            return (int) ((data - 10) / 8.5 * perWidth4);
        }
        if (data < 24.0) {
            return (int) ((data - 18.5) / 5.5 * perWidth4 + perWidth4WithSpace);
        }
        if (data < 28.0) {
            return (int) ((data - 24.0) / 4.0 * perWidth4 + perWidth4WithSpace * 2);
        }
        if (data < 40) {
            return (int) ((data - 28.0) / 12.0 * perWidth4 + perWidth4WithSpace * 3);
        }
        return 100;
    }

    /**
     * 获取bmi提示语
     *
     * @param data
     * @return
     */
    public static String bmiStateMatrix(float data) {
        // These cut points must stay equal to the inner boundaries in bmiProcessMatrix so the
        // label agrees with the bar the marker sits in.
        if (data < 18.5) {
            return "偏瘦";
        }
        if (data < 24) {
            return "标准";
        }
        if (data < 28) {
            return "微胖";
        }
        return "肥胖";
    }

    /**
     * bmi 根据值配置对应背景图 有选中色的背景
     *
     * @param data
     * @return
     */
    public static int bmiStateBackGround(float data) {
        if (data < 18.5) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        if (data < 24) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        if (data < 28) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        return R.drawable.bg_main_color_radius_line_05;

    }

    /**
     * 体内水分的值插在对应的背景 男女有别
     *
     * @param data
     * @param gender
     * @return
     */
    public static int bodyWaterProcessMatrix(float data, int gender) {

        // Body water uses three bars from 37% to 75%, split at two gender-dependent limits. With
        // the init example, gender 1 and a reading of 60 give (0.05/0.10)×32 + 34 = 50.
        data = (float) (data / 100.0);
        double num1, num2;
        // Gender 0 selects the first pair of limits and any other value selects the second.
        if (gender == 0) {
            num1 = 0.45;
            num2 = 0.6;
        } else {
            num1 = 0.55;
            num2 = 0.65;
        }
        if (data < 0.37) {
            return 0;
        }
        if (data < num1) {
            return (int) ((data - 0.37) / (num1 - 0.37) * perWidth3);
        }
        if (data < num2) {
            return (int) ((data - num1) / (num2 - num1) * perWidth3 + perWidth3WithSpace);
        }
        if (data < 0.75) {
            return (int) ((data - num2) / (0.75 - num2) * perWidth3 + perWidth3WithSpace * 2);
        }
        return 100;

    }

    /**
     * 体内水分状态 男女区别对待
     *
     * @param data
     * @param gender
     * @return
     */
    public static String bodyWaterStateMatrix(float data, int gender) {
        // Same limits as bodyWaterProcessMatrix and bodyWaterStateBackGround, so a reading lands
        // in the bar whose label this returns.
        data = (float) (data / 100.0);
        double num1, num2;
        if (gender == 0) {
            num1 = 0.45;
            num2 = 0.6;
        } else {
            num1 = 0.55;
            num2 = 0.65;
        }
        if (data < num1) {
            return "不足";
        }
        if (data < num2) {
            return "标准";
        }

        return "优";
    }

    /**
     * 体内水分的值对应的背景颜色
     *
     * @param data
     * @param gender
     * @return
     */
    public static int bodyWaterStateBackGround(float data, int gender) {
        data = (float) (data / 100.0);
        double num1, num2;
        if (gender == 0) {
            num1 = 0.45;
            num2 = 0.6;
        } else {
            num1 = 0.55;
            num2 = 0.65;
        }
        if (data < num1) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        if (data < num2) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        return R.drawable.bg_main_color_radius_line_05;

    }

    /**
     * 内脏脂肪的值插在背景条中的位置
     *
     * @param data
     * @return
     */
    public static int rvisceralfatProcessMatrix(float data) {

        // Visceral fat uses four bars covering 1 to 6, 6 to 10, 10 to 14 and 14 to 20, with no
        // conversion of the reading. With the init example, 12 gives (2/4)×23.5 + 51 = 62.75,
        // which becomes 62.
        if (data < 1) {
            return 0;

        }
        if (data < 6) {
            return (int) ((data - 1.0) / 5.0 * perWidth4);
        }
        if (data < 10) {
            return (int) ((data - 6.0) / 4.0 * perWidth4 + perWidth4WithSpace);
        }
        if (data < 14) {
            return (int) ((data - 10.0) / 4.0 * perWidth4 + perWidth4WithSpace * 2);
        }
        if (data < 20) {
            return (int) ((data - 14.0) / 6.0 * perWidth4 + perWidth4WithSpace * 3);
        }
        return 100;

    }

    /**
     * 内脏脂肪状态提示语
     *
     * @param data
     * @return
     */
    public static String rvisceralfatStateMatrix(float data) {

        // Cut points 6, 10 and 14 mirror the inner bar boundaries in rvisceralfatProcessMatrix.
        if (data < 6) {
            return "偏瘦";
        }
        if (data < 10) {
            return "标准";
        }
        if (data < 14) {
            return "微胖";
        }

        return "肥胖";
    }

    /**
     * 内脏背景颜色
     *
     * @param data
     * @return
     */
    public static int rvisceralfatStateBackGround(float data) {

        if (data < 6) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        if (data < 10) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        if (data < 14) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        return R.drawable.bg_main_color_radius_line_05;

    }

    /**
     * Unlike the other ProcessMatrix methods, this ignores init and splits the bar into four equal
     * quarters of 25 with no gaps. The first quarter starts at weight 0. For example, gates 50, 65
     * and 75 with weight 60 give (10/15)×25 + 25 ≈ 41.7, which becomes 41.
     */
    public static int weightProcessMatrix(float data, double num0, double num1, double num2) {
        if (data < num0) {
            return (int) (data / num0 * 100.0 / 4);
        }
        if (data < num1) {
            return (int) ((data - num0) / (num1 - num0) * 25 + 25);
        }
        if (data < num2) {
            return (int) ((data - num1) / (num2 - num1) * 25 + 50);
        }
        // The last quarter runs from num2 up to a weight of 100.
        return (int) ((data - num2) / (100 - num2) * 25 + 75);
    }

    /**
     * 体重状态提示语
     *
     * @param data
     * @param num0
     * @param num1
     * @param num2
     * @return
     */
    public static String weightStateMatrix(float data, double num0, double num1, double num2) {
        // Same three gates and strict less-than tests as weightProcessMatrix, so the label matches
        // the quarter the marker falls in.
        if (data < num0) {
            return "偏瘦";
        }
        if (data < num1) {
            return "标准";
        }
        if (data < num2) {
            return "微胖";
        }

        return "肥胖";
    }

    /**
     * 体重背景颜色
     *
     * @param data
     * @param num0
     * @param num1
     * @param num2
     * @return
     */
    public static int weightStateBackGround(float data, double num0, double num1, double num2) {

        if (data < num0) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        if (data < num1) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        if (data < num2) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        return R.drawable.bg_main_color_radius_line_05;

    }


    /**
     * Returns two gates as weight times a factor that depends on gender and age. A weight below 1 is
     * replaced by 50, so the result is never empty and never zero. Ages 70 and up use the same
     * factors as 50 to 69. For example, gender 1, age 25 and weight 60 give gates of 1380 and 1440.
     */
    public static ArrayList<Double> GetItem7GatesNum(int gender, int age, double weight) {
        if(weight < 1){
            weight = 50;
        }
        ArrayList<Double> results = new ArrayList<Double>();
        // Gender 1 uses the first factor table and every other gender value uses the second.
        if (gender == 1) {
            if (age < 30) {
                results.add(weight * 23);
                results.add(weight * 24);
            } else if (age < 50) {
                results.add(weight * 21.3);
                results.add(weight * 22.3);
            } else if (age < 70) {
                results.add(weight * 20.5);
                results.add(weight * 21.5);
            } else {
                results.add(weight * 20.5);
                results.add(weight * 21.5);
            }
        } else {
            if (age < 30) {
                results.add(weight * 22.6);
                results.add(weight * 23.6);
            } else if (age < 50) {
                results.add(weight * 20.7);
                results.add(weight * 21.7);
            } else if (age < 70) {
                results.add(weight * 19.7);
                results.add(weight * 20.7);
            } else {
                results.add(weight * 19.7);
                results.add(weight * 20.7);
            }
        }
        return results;
    }

    /**
     * Each gate is cut to an integer by an int cast, which truncates rather than rounds. For
     * example, gender 1, age 25 and weight 60.5 give 1391.5, shown as "1391".
     */
    public static ArrayList<String> GetItem7GatesStr(int gender, int age, double weight) {
        ArrayList<Double> items = GetItem7GatesNum(gender, age, weight);
        ArrayList<String> results = new ArrayList<String>();

        for (Double item : items) {
            results.add(String.valueOf((int) item.doubleValue()));
        }
        return results;
    }

    /**
     * 肌肉的值的对应插在背景条位置
     *
     * @param data   肌肉的值
     * @param params 阀值
     * @param gender 性别
     * @return
     */
    public static int muscleProcessMatrix(float data, ArrayList<Double> params, int gender) {
        // Muscle uses three bars: 25 to 50 for gender 0 and 30 to 70 otherwise, split at params 0
        // and 1. The GetItem8GatesNum pairs fit inside these spans, from 29.1 to 42.5 for gender 0
        // and 38.5 to 59.4 for gender 1. With the init example, gender 1, gates 44.0 and 52.4 and
        // a reading of 48.2 give 0.5×32 + 34 = 50.
        if (gender == 0) {
            if (data < 25) {
                return 0;
            }
            if (data < params.get(0)) {
                return (int) ((data - 25) / (params.get(0) - 25) * perWidth3);
            }
            if (data < params.get(1)) {
                return (int) ((data - params.get(0)) / (params.get(1) - params.get(0)) * perWidth3 +
                        perWidth3WithSpace);
            }
            if (data < 50) {
                return (int) ((data - params.get(1)) / (50 - params.get(1)) * perWidth3 +
                        perWidth3WithSpace * 2);
            }
            return 100;
        } else {
            if (data < 30) {
                return 0;
            }
            if (data < params.get(0)) {
                return (int) ((data - 30) / (params.get(0) - 30) * perWidth3);
            }
            if (data < params.get(1)) {
                return (int) ((data - params.get(0)) / (params.get(1) - params.get(0)) * perWidth3 +
                        perWidth3WithSpace);
            }
            if (data < 70) {

                return (int) ((data - params.get(1)) / (70 - params.get(1)) * perWidth3 +
                        perWidth3WithSpace * 2);
            }
            return 100;
        }

    }

    /**
     * 肌肉状态 的indicate 状态
     *
     * @param data
     * @param params
     * @return 提示语
     */
    public static String muscleStateMatrix(float data, ArrayList<Double> params) {
        // No gender argument is needed because the gender difference is already in the params
        // list. It needs at least two ascending entries.
        if (data < params.get(0)) {
            return "不足";
        }
        if (data < params.get(1)) {
            return "标准";
        }
        return "优";
    }

    /**
     * 肌肉状态 的indicate 状态
     *
     * @param data
     * @param params
     * @return 提示语所在背景
     */
    public static int muscleStateBackGround(float data, ArrayList<Double> params) {

        if (data < params.get(0)) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        if (data < params.get(1)) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        return R.drawable.bg_main_color_radius_line_05;

    }

    /**
     * BMR status提示语
     *
     * @param data
     * @param gates
     * @return
     */
    public static String bmrStateMatrix(float data, ArrayList<Double> gates) {
        // Compares against the two gates from GetItem7GatesNum, with the same strict less-than
        // rule as bmrProcessMatrix.
        if (data < gates.get(0)) {
            return "不足";
        } else if (data < gates.get(1)) {
            return "标准";
        } else {
            return "优";
        }
    }

    /**
     * 基础代谢 数据对应插在 背景条中 静息代谢
     *
     * @param data
     * @param gates
     * @return
     */
    public static int bmrProcessMatrix(float data, ArrayList<Double> gates) {
        // Metabolic rate uses three bars from 700 to 1800, split at the two gates. With the init
        // example and gates 1380 and 1440, a reading of 1410 gives (30/60)×32 + 34 = 50.
        if (data < 700) {
            return 0;
        }
        if (data < gates.get(0)) {
            return (int) ((data - 700) / (gates.get(0) - 700) * perWidth3);
        }
        if (data < gates.get(1)) {
            return (int) ((data - gates.get(0)) / (gates.get(1) - gates.get(0)) * perWidth3 + perWidth3WithSpace);
        }
        if (data < 1800) {
            return (int) ((data - gates.get(1)) / (1800 - gates.get(1)) * perWidth3 + perWidth3WithSpace * 2);
        }
        return 100;

    }

    public static int bmrStateBackGround(float data, ArrayList<Double> gates) {
        if (data < gates.get(0)) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        if (data < gates.get(1)) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        return R.drawable.bg_main_color_radius_line_05;
    }

    /**
     * 骨量对应状态提示语
     *
     * @param data
     * @param gates
     * @return
     */
    public static String boneStateMatrix(float data, ArrayList<Double> gates) {
        // Bone mass labels use the two GetItem4GatesNum limits, and a reading equal to a gate
        // takes the higher label.
        if (data < gates.get(0)) {
            return "不足";
        } else if (data < gates.get(1)) {
            return "标准";
        } else {
            return "优";
        }
    }

    public static int boneProcessMatrix(float data, ArrayList<Double> gates) {
        // Bone mass uses three bars from 1.5 to 4, in kilograms, and every GetItem4GatesNum pair
        // lies inside that span. With the init example and gates 2.9 and 3.2, a reading of 3.0
        // gives (0.1/0.3)×32 + 34 ≈ 44.7, which becomes 44.
        if (data < 1.5) {
            return 0;
        }
        if (data < gates.get(0)) {
            return (int) ((data - 1.5) / (gates.get(0) - 1.5) * perWidth3);
        }
        if (data < gates.get(1)) {
            return (int) ((data - gates.get(0)) / (gates.get(1) - gates.get(0)) * perWidth3 + perWidth3WithSpace);
        }
        if (data < 4) {
            return (int) ((data - gates.get(1)) / (4 - gates.get(1)) * perWidth3 + perWidth3WithSpace * 2);
        }
        return 100;
    }

    public static int boneStateBackGround(float data, ArrayList<Double> gates) {
        if (data < gates.get(0)) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        if (data < gates.get(1)) {
            return R.drawable.bg_main_color_radius_line_05;
        }
        return R.drawable.bg_main_color_radius_line_05;

    }

    // ----- weight tail 数据处理 start -----

    /**
     * 肥胖，正常，瘦弱的阀值计算
     *
     * @param gender
     * @param age
     * @return
     */
    public static ArrayList<Double> GetItem3GatesNum(int gender, int age) {
        // Returns three ascending fractions, not percents, because the bodyFat methods divide the
        // reading by 100 before comparing. Age bands are under 40, 40 to 59, and 60 or older.
        // Gender 1 uses the lower table and every other value uses the higher one.
        ArrayList<Double> results = new ArrayList<Double>();
        if (gender == 1) {
            if (age < 40) {
                results.add(0.11);
                results.add(0.17);
                results.add(0.22);
            } else if (age < 60) {
                results.add(0.12);
                results.add(0.18);
                results.add(0.23);
            } else {
                results.add(0.14);
                results.add(0.20);
                results.add(0.25);
            }
        } else {
            if (age < 40) {
                results.add(0.21);
                results.add(0.28);
                results.add(0.35);
            } else if (age < 60) {
                results.add(0.22);
                results.add(0.29);
                results.add(0.36);
            } else {
                results.add(0.23);
                results.add(0.30);
                results.add(0.37);
            }
        }
        return results;
    }

    /**
     * Must stay in step with GetItem3GatesNum: each string is the matching fraction times 100 with
     * one decimal and a percent sign, under the same gender and age branches.
     */
    public static ArrayList<String> GetItem3GatesStr(int gender, int age) {
        ArrayList<String> results = new ArrayList<String>();
        if (gender == 1) {
            if (age < 40) {
                results.add("11.0%");
                results.add("17.0%");
                results.add("22.0%");
            } else if (age < 60) {
                results.add("12.0%");
                results.add("18.0%");
                results.add("23.0%");
            } else {
                results.add("14.0%");
                results.add("20.0%");
                results.add("25.0%");
            }
        } else {
            if (age < 40) {
                results.add("21.0%");
                results.add("28.0%");
                results.add("35.0%");
            } else if (age < 60) {
                results.add("22.0%");
                results.add("29.0%");
                results.add("36.0%");
            } else {
                results.add("23.0%");
                results.add("30.0%");
                results.add("37.0%");
            }
        }
        return results;
    }

    // ---- weight tail 数据处理 end ---

    // ---- item4 数据处理 start ---

    /**
     * 按性别和体重获取不足，标准，优的阀值
     *
     * @param gender
     * @param weight
     * @return
     */
    public static ArrayList<Double> GetItem4GatesNum(int gender, double weight) {
        // Returns two ascending kilogram gates chosen by weight band. Gender 1 bands split at 60
        // and 75, and other genders split at 45 and 60. The gates feed the bone methods.
        ArrayList<Double> results = new ArrayList<Double>();
        if (gender == 1) {
            if (weight < 60) {
                results.add(2.5);
                results.add(2.9);
            } else if (weight < 75) {
                results.add(2.9);
                results.add(3.2);
            } else {
                results.add(3.2);
                results.add(3.5);
            }
        } else {
            if (weight < 45) {
                results.add(1.8);
                results.add(2.2);
            } else if (weight < 60) {
                results.add(2.2);
                results.add(2.5);
            } else {
                results.add(2.5);
                results.add(2.8);
            }
        }
        return results;
    }

    /**
     * 按性别和体重获取不足，标准，优的阀值字符串
     *
     * @param gender
     * @param weight
     * @return
     */
    public static ArrayList<String> GetItem4GatesStr(int gender, double weight) {
        // Text twin of GetItem4GatesNum with identical branches and values, so an edit to one
        // needs the same edit here.
        ArrayList<String> results = new ArrayList<String>();
        if (gender == 1) {
            if (weight < 60) {
                results.add("2.5kg");
                results.add("2.9kg");
            } else if (weight < 75) {
                results.add("2.9kg");
                results.add("3.2kg");
            } else {
                results.add("3.2kg");
                results.add("3.5kg");
            }
        } else {
            if (weight < 45) {
                results.add("1.8kg");
                results.add("2.2kg");
            } else if (weight < 60) {
                results.add("2.2kg");
                results.add("2.5kg");
            } else {
                results.add("2.5kg");
                results.add("2.8kg");
            }
        }
        return results;
    }

    // ---- item4 数据处理 end ---

    // ---- item8 数据处理 start ---

    /**
     * 获取item8阀值，不足，正常，偏重（按性别和身高区分）
     *
     * @param gender
     * @param height
     * @return
     */
    public static ArrayList<Double> GetItem8GatesNum(int gender, double height) {
        // Returns two ascending kilogram gates chosen by height in centimetres. Gender 1 bands
        // split at 160 and 170, and other genders split at 150 and 160. The values fall inside the
        // muscle bar spans.
        ArrayList<Double> results = new ArrayList<Double>();

        if (gender == 1) {
            if (height < 160) {
                results.add(38.5);
                results.add(46.5);
            } else if (height < 170) {
                results.add(44.0);
                results.add(52.4);
            } else {
                results.add(49.4);
                results.add(59.4);
            }
        } else {
            if (height < 150) {
                results.add(29.1);
                results.add(34.7);
            } else if (height < 160) {
                results.add(32.9);
                results.add(37.5);
            } else {
                results.add(36.5);
                results.add(42.5);
            }
        }
        return results;
    }

    /**
     * 获取item8阀值字符串，不足，正常，偏重（按性别和身高区分）
     *
     * @param gender
     * @param height
     * @return
     */
    public static ArrayList<String> GetItem8GatesStr(int gender, double height) {
        // Text twin of GetItem8GatesNum, with the same branches and one-decimal values followed by
        // "kg".
        ArrayList<String> results = new ArrayList<String>();
        if (gender == 1) {
            if (height < 160) {
                results.add("38.5kg");
                results.add("46.5kg");
            } else if (height < 170) {
                results.add("44.0kg");
                results.add("52.4kg");
            } else {
                results.add("49.4kg");
                results.add("59.4kg");
            }
        } else {
            if (height < 150) {
                results.add("29.1kg");
                results.add("34.7kg");
            } else if (height < 160) {
                results.add("32.9kg");
                results.add("37.5kg");
            } else {
                results.add("36.5kg");
                results.add("42.5kg");
            }
        }
        return results;
    }
}
