/*
 * Decodes weight scale feature and weight measurement characteristics into WS_Feature and
 * WS_Measurement beans and passes each to one static listener. The measurement parser walks a
 * running offset over the fixed flags and weight. It then moves over the timestamp, user ID and
 * BMI/height groups that its flags enable, and sets absent integer fields to -1.
 */
package com.zennotec.services.analysis;

import android.bluetooth.BluetoothGattCharacteristic;

import com.zennotec.services.bean.WS_Feature;
import com.zennotec.services.bean.WS_Measurement;

import java.util.Calendar;

public class WeightScaleUtil{
	private static WeightScaleListener listener = null;
	
	public static void parseWeightScaleFeature(String strAddr, BluetoothGattCharacteristic ch){
		WS_Feature feature = new WS_Feature();
		int value = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
		feature.timestamp = (value & 0x01) > 0;
		feature.mulitple = (value & 0x02) > 0;
		feature.bmi = (value & 0x04) > 0;
		// Bits 3–6 hold weightMR and bits 7–9 heightMR: a value of 0xA8 gives weightMR 5 and
		// heightMR 1.
		feature.weightMR = (value & 0x78) >> 3;
		feature.heightMR = (value & 0x380) >> 7;
		if(listener != null) listener.onWeightScaleFeatureChanged(feature);
	}
	
	public static void parseWeightMeasurement(String strAddr, BluetoothGattCharacteristic ch){
		WS_Measurement measurement = new WS_Measurement();
		
		int offset = 0;
		int flags = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
		measurement.units = flags & 0x01;
		boolean isTimeStampPresent = (flags & 0x02) > 0;
		boolean isUserIDPresent = (flags & 0x04) > 0;
		boolean isBMIAndHeightPresent = (flags & 0x08) > 0;
		offset += 1;
		// Starts at the current time, so when no timestamp is sent the measurement keeps that
		// time.
		Calendar calendar = Calendar.getInstance();
		
		int value = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
		offset += 2;
		// Resolution follows the unit flag: a raw 14000 gives 70.0 when the flag is 0 and 140.0
		// when it is 1.
		if(measurement.units != 0){
			measurement.weight = value * 0.01F;
		}else{
			measurement.weight = value * 0.005F;
		}
		
		if(isTimeStampPresent){
			int year = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
			offset += 2;
			calendar.set(Calendar.YEAR, year);
			
			// Calendar months start at zero, so the wire month is lowered by one.
			int month = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset)-1;
			offset += 1;
			calendar.set(Calendar.MONTH, month);
			
			int day = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
			offset += 1;
			calendar.set(Calendar.DAY_OF_MONTH, day);
			
			int hour = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
			offset += 1;
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			
			int minute = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
			offset += 1;
			calendar.set(Calendar.MINUTE, minute);
			
			int second = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
			offset += 1;
			calendar.set(Calendar.SECOND, second);
		}
		measurement.calendar = calendar;
		
		int userId = -1;
		if(isUserIDPresent){
			userId = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
			offset += 1;
		}
		measurement.userId = userId;
		
		int bmi = -1;
		int height = -1;
		if(isBMIAndHeightPresent){
			// BMI and height are stored as the raw 16-bit integers, without scaling.
			bmi  = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
			offset += 2;
			height = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
			offset += 2;
		}
		measurement.bmi = bmi;
		measurement.height = height;
		
		if(listener != null) listener.onWeightMeasurementChanged(measurement);
	}
	
	public static void setListener(WeightScaleListener l){
		listener = null;
		listener = l;
	}
	
	/**
	 * Clears the shared listener, after which parsed results are dropped.
	 */
	public static void unbindListener(){
		listener = null;
	}
	
	public interface WeightScaleListener{
		public void onWeightScaleFeatureChanged(WS_Feature feature);
		public void onWeightMeasurementChanged(WS_Measurement measurement);
	}
}
