/*
 * Member profile kept as strings: id, name, sex, birthday, height, catalog and avatar. The int
 * getters parse these and fall back to fixed values on any failure: catalog 0, height 175, sex 1
 * and age 25. resetValueToDefault overwrites name, sex, catalog and avatar with fixed values.
 */
package com.dornenex.hetai_bleapi.network.entity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RelativeMemberEntity {
    private String id;

    private String name;

    private String sex;

    private String birthday;

    private String height;

    private String catalog;

    private String avatar;

    public RelativeMemberEntity(){

    }
    /**
     * Copies through the getters, so an avatar of "" becomes null in the copy because getAvatar
     * maps it.
     */
    public RelativeMemberEntity(RelativeMemberEntity that){
        this.id=that.getId();
        this.name=that.getName();
        this.sex=that.getSex();
        this.birthday=that.getBirthday();
        this.height=that.getHeight();
        this.catalog=that.getCatalog();
        this.avatar=that.getAvatar();
    }
    public String getAvatar(){
        // A member without a photo has "" here; Picasso.load("") throws, load(null) shows the default.
        return "".equals(this.avatar) ? null : this.avatar;
    }
    public String getBirthday(){
        return this.birthday;
    }

    public String getCatalog() {
        return this.catalog;
    }
    /**
     * Any exception, including NumberFormatException from null or non-numeric text, yields 0. "3"
     * gives 3 and "abc" gives 0.
     */
    public int getCatalogInt(){
        int result;
        try {
            result=Integer.parseInt(catalog);
        }catch (Exception e){
            result=0;
        }
        return result;
    }
    public String getHeight(){
        return this.height;
    }
    /**
     * Falls back to 175 on any parse failure, so both "175.5" and null give 175.
     */
    public int getHeightInt(){
      int result;
        try {
            result=Integer.parseInt(height);
        }catch (Exception e){
            result=175;
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public String getName(){
        return this.name;
    }

    public String getSex(){
        return this.sex;
    }
    /**
     * Falls back to 1 when sex is null or not an integer.
     */
    public int getSexInt(){
        int result;
        try {
            result=Integer.parseInt(sex);
        }catch (Exception e){
            result=1;
        }
        return result;
    }

    /**
     * Counts whole years from birthday ("yyyy-MM-dd") to today. Today's year, month and day must
     * be read before setTime reuses the same Calendar; reversing the order would compare the
     * birthday with itself. One year is taken off if the birth month is still ahead, or if it is
     * this month and the day has not yet come. For example, birth month 5 day 20 with today month
     * 5 day 10 gives the year difference minus one. Text that fails to parse gives 25.
     */
    public int getAgeInt(){
        int result;
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        Date brithDay ;
        int start_year;
        int start_month;
        int start_day;
        final Calendar ca = Calendar.getInstance();
        try {
            brithDay= simpleDateFormat.parse(birthday);
            int year_now = ca.get(Calendar.YEAR);
            int month_now = ca.get(Calendar.MONTH);
            int day_now = ca.get(Calendar.DAY_OF_MONTH);
            ca.setTime(brithDay);
            start_year = ca.get(Calendar.YEAR);
            start_month = ca.get(Calendar.MONTH);
            start_day = ca.get(Calendar.DAY_OF_MONTH);
            result = year_now - start_year;
            if (month_now <= start_month) {
                if (month_now == start_month) {
                    if (day_now < start_day) {
                        result--;
                    }
                } else {
                    result--;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            result=25;
        }
        return result;
    }
    /**
     * id, birthday and height keep their values. avatar becomes "", which getAvatar reports as
     * null.
     */
    public void resetValueToDefault(){
        this.name="";
        this.sex="1";
        final Calendar ca = Calendar.getInstance();
        int year_now = ca.get(Calendar.YEAR);
        ca.set(Calendar.YEAR,year_now-25);
        this.catalog="0";
        this.avatar="";


    }
    public void setAvatar(String avatar){
        this.avatar = avatar;
    }
    public void setBirthday(String birthday){
        this.birthday = birthday;
    }
    public void setCatalog(String catalog){
        this.catalog = catalog;
    }

    public void setHeight(String height){
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name){
        this.name = name;
    }
    public void setSex(String sex){
        this.sex = sex;
    }

    @Override
    public String toString() {
        return "RelativeMemberEntity{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", birthday='" + birthday + '\'' +
                ", height='" + height + '\'' +
                ", catalog='" + catalog + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
