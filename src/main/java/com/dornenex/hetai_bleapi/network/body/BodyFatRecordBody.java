/*
 * String-only holder for eight body-composition values: weight, water content, fat, bone mass,
 * BMI, visceral fat, BMR and muscle. Each has a plain getter and setter.
 */
package com.dornenex.hetai_bleapi.network.body;

public class BodyFatRecordBody {
    /**
     * No field here has an initial value, so unset values read as null. This differs from
     * BodyFatRecord, whose same-named fields start at "0". No getter in this class converts the
     * strings to numbers.
     */
    private String weight;

    private String water_content;

    private String fat;

    private String bone_mass;

    private String bmi;

    private String visceral_fat;

    private String bmr;

    private String muscle;

    public String getBmi(){
        return this.bmi;
    }
    public String getBmr(){
        return this.bmr;
    }
    public String getBone_mass(){
        return this.bone_mass;
    }
    public String getFat(){
        return this.fat;
    }
    public String getMuscle(){
        return this.muscle;
    }
    public String getVisceral_fat(){
        return this.visceral_fat;
    }
    public String getWater_content(){
        return this.water_content;
    }
    public String getWeight(){
        return this.weight;
    }
    public void setBmi(String bmi){
        this.bmi = bmi;
    }
    public void setBmr(String bmr){
        this.bmr = bmr;
    }
    public void setBone_mass(String bone_mass){
        this.bone_mass = bone_mass;
    }
    public void setFat(String fat){
        this.fat = fat;
    }
    public void setMuscle(String muscle){
        this.muscle = muscle;
    }
    public void setVisceral_fat(String visceral_fat){
        this.visceral_fat = visceral_fat;
    }
    public void setWater_content(String water_content){
        this.water_content = water_content;
    }
    public void setWeight(String weight){
        this.weight = weight;
    }

}
