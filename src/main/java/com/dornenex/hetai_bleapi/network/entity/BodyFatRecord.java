/*
 * Body-composition record whose eight measurement strings start as "0", plus a record id, an
 * updated_at time in seconds and a delete flag. Each measurement has a raw string getter and a
 * Float getter that rounds to one decimal place. getTimeDate turns updated_at into a Date.
 */
package com.dornenex.hetai_bleapi.network.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BodyFatRecord {
    private String weight="0";

    private String water_content="0";

    private String fat="0";

    private String bone_mass="0";

    private String bmi="0";

    private String visceral_fat="0";

    private String bmr="0";

    private String muscle="0";

    private String id;

    /**
     * Seconds since the epoch, which getTimeDate multiplies by 1000. There is no getter, so it is
     * read only through getTimeDate.
     */
    private long updated_at;

    private boolean needDelete;

    public String getBmi() {
        return bmi;
    }
    /**
     * new BigDecimal parses the string exactly, then HALF_UP at scale 1 rounds it: "22.45" gives
     * 22.5, "22.44" gives 22.4, and the default "0" gives 0.0. A null or non-numeric string
     * throws. The other Float getters follow the same steps.
     */
    public float getBmiFloat(){
        return new BigDecimal(bmi).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
    }
    public String getBmr() {
        return bmr;
    }

    public float getBmrFloat() {
        return new BigDecimal(bmr).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public String getBone_mass() {
        return bone_mass;
    }
    public float getBone_massFloat(){
        return new BigDecimal(bone_mass).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
    }
    public String getFat() {
        return fat;
    }

    public float getFatFloat() {
        return new BigDecimal(fat).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public String getId() {
        return id;
    }

    public String getMuscle() {
        return muscle;
    }

    public float getMuscleFloat() {
        return new BigDecimal(muscle).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * updated_at * 1000 is long arithmetic, so it does not overflow int, and DateFormat.format
     * takes the Long as milliseconds. The value is formatted to second precision and parsed back
     * with the same pattern, which yields a Date at that second; updated_at 0 gives the epoch. A
     * parse failure falls back to the current time.
     */
    public Date getTimeDate() {
        String datestr;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date recordTime = null;
        datestr = simpleDateFormat.format(updated_at * 1000);
        try {
            recordTime = simpleDateFormat.parse(datestr);
        } catch (ParseException e) {
            e.printStackTrace();
            recordTime=new Date();
        }
        return recordTime;
    }

    public String getVisceral_fat() {
        return visceral_fat;
    }

    public float getVisceral_fatFloat() {
        return new BigDecimal(visceral_fat).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public String getWater_content() {
        return water_content;
    }
    public float getWater_contentFloat() {
        return new BigDecimal(water_content).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
    }
    public String getWeight() {
        return weight;
    }

    public float getWeightFloat() {
        return new BigDecimal(weight).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
    }


    public boolean isNeedDelete() {
        return needDelete;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public void setBmr(String bmr) {
        this.bmr = bmr;
    }

    public void setBone_mass(String bone_mass) {
        this.bone_mass = bone_mass;
    }

    public void setFat(String fat) {
        this.fat = fat;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMuscle(String muscle) {
        this.muscle = muscle;
    }

    public void setNeedDelete(boolean needDelete) {
        this.needDelete = needDelete;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public void setVisceral_fat(String visceral_fat) {
        this.visceral_fat = visceral_fat;
    }

    public void setWater_content(String water_content) {
        this.water_content = water_content;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
