/*
 * Blood-pressure reading that adds a device id, a record id and a delete flag to
 * BloodPressureRecordBody, and that can be passed through a Parcel. writeToParcel and CREATOR move
 * eight strings in one fixed order. The delete flag is not written, so an unparcelled record
 * always has it false. Typed getters parse the inherited strings on each call.
 */
package com.dornenex.hetai_bleapi.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dornenex.hetai_bleapi.network.body.BloodPressureRecordBody;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("unused")
public class BloodPressureRecord extends BloodPressureRecordBody implements Parcelable{

    private String device_id;
    private String id;

    private boolean needDelete;



    /**
     * The record id is not a parameter, so it stays null unless setId is called, as CREATOR does
     * after construction.
     */
    public BloodPressureRecord(String device_id, String order, String systolic, String diastolic, String pulse, String time, String comment_type) {
        this.device_id = device_id;
        this.order = order;
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulse = pulse;
        this.time = time;
        this.comment_type = comment_type;
    }

    public String getDevice_id() {
        return this.device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public boolean isNeedDelete() {
        return needDelete;
    }

    public void setNeedDelete(boolean needDelete) {
        this.needDelete = needDelete;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(device_id);
        dest.writeString(this.id);
        dest.writeString(this.order);
        dest.writeString(this.systolic);
        dest.writeString(this.diastolic);
        dest.writeString(this.pulse);
        dest.writeString(this.time);
        dest.writeString(this.comment_type);
    }

    public static final Parcelable.Creator<BloodPressureRecord> CREATOR = new Parcelable.Creator<BloodPressureRecord>(){

        @Override
        public BloodPressureRecord createFromParcel(Parcel source) {
            String device_id=source.readString();
            String id=source.readString();
            String order=source.readString();
            String systolic=source.readString();
            String diastolic=source.readString();
            String pulse=source.readString();
            String time=source.readString();
            String  comment_type =source.readString();
            BloodPressureRecord mBloodPressureRecord=new BloodPressureRecord(device_id, order, systolic,diastolic, pulse, time, comment_type);
            mBloodPressureRecord.setId(id);
            return mBloodPressureRecord;
        }

        @Override
        public BloodPressureRecord[] newArray(int size) {
            return new BloodPressureRecord[size];
        }
    };
    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text: "120" gives 120,
     * but "120.0" throws. The three int getters below behave the same way.
     */
    public   int getSystolicInt(){
        return Integer.parseInt(systolic);

    }
    public   int getDiastolicInt(){
        return Integer.parseInt(diastolic);

    }
    public   int getOrderInt(){
        return Integer.parseInt(order);
    }
    public   int getPulseInt(){
        return Integer.parseInt(pulse);
    }
    /**
     * Expects time as "yyyy-MM-dd HH:mm:ss" in the default time zone. Text that does not parse is
     * logged and null is returned. A new formatter is built on each call because SimpleDateFormat
     * is not thread-safe.
     */
    public Date getTimeDate(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date recordTime = null;
        try {
            recordTime=simpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return recordTime;
    }
}
