/*
 * Mutable holder for three string values, systolic, diastolic and is_open, each with a plain
 * getter and setter and no parsing, defaults or checks; all start as null.
 */
package com.dornenex.hetai_bleapi.network.body;

public class BPCalibrationsBody {
    private String systolic;

    private String diastolic;

    private String is_open;

    public String getDiastolic(){
        return this.diastolic;
    }
    public String getIs_open(){
        return this.is_open;
    }
    public String getSystolic(){
        return this.systolic;
    }
    public void setDiastolic(String diastolic){
        this.diastolic = diastolic;
    }
    public void setIs_open(String is_open){
        this.is_open = is_open;
    }
    public void setSystolic(String systolic){
        this.systolic = systolic;
    }

}
