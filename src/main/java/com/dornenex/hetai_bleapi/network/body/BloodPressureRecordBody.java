/*
 * String-only holder for one blood-pressure reading, covering diastolic, systolic, time, pulse,
 * order and comment_type, each with a plain getter and setter.
 */
package com.dornenex.hetai_bleapi.network.body;

public class BloodPressureRecordBody {
    /**
     * The fields are protected so the BloodPressureRecord subclass constructor can assign them
     * directly. Numeric parsing of these strings happens in that subclass, not here.
     */
    protected String diastolic;

    protected String systolic;

    protected String time;

    protected String pulse;

    protected String order;

    protected String comment_type;

    public String getComment_type() {
        return comment_type;
    }

    public void setComment_type(String comment_type) {
        this.comment_type = comment_type;
    }

    public String getDiastolic(){
        return this.diastolic;
    }
    public String getOrder(){
        return this.order;
    }
    public String getPulse(){
        return this.pulse;
    }
    public String getSystolic(){
        return this.systolic;
    }
    public String getTime(){
        return this.time;
    }
    public void setDiastolic(String diastolic){
        this.diastolic = diastolic;
    }
    public void setOrder(String order){
        this.order = order;
    }
    public void setPulse(String pulse){
        this.pulse = pulse;
    }
    public void setSystolic(String systolic){
        this.systolic = systolic;
    }
    public void setTime(String time){
        this.time = time;
    }
}
