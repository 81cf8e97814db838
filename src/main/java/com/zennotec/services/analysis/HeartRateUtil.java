/*
 * Decodes heart rate measurement and body sensor position notifications and passes them to one
 * static listener.
 */
package com.zennotec.services.analysis;

import android.bluetooth.BluetoothGattCharacteristic;

public class HeartRateUtil{
	/**
	 * Indexed by the position code: codes 0–6 map here, and all others report "Reserved".
	 */
	private static String[] locations = new String[]{"Other", "Chest", "Wrist", "Finger", "Hand", "Ear Lobe", "Foot"};
	private static HeartRateListener listener = null;
	public static void parseBodySensorPosition(String strAddr, BluetoothGattCharacteristic ch){
		// The byte is signed, so codes 128–255 arrive negative and fall into "Reserved".
		int position = ch.getValue()[0];
		String strPos = "";
		if(position >= 0 && position < locations.length){
			strPos = locations[position];
		}else{
			strPos = "Reserved";
		}
		
		if(listener != null) listener.onHeartRateSensorPositionFountChanged(strPos);
	}
	
	public static void parseHeartRateMeasurement(String strAddr, BluetoothGattCharacteristic ch){
		int heartRateValue;
		
		// Flag bit 0 chooses an 8-bit or 16-bit value at byte 1: bytes 00 48 give 72.
		if((ch.getValue()[0] & 0x01) == 0){
			heartRateValue = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
		}else{
			heartRateValue = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
		}
		
		if(listener != null) listener.onHeartRateMeasurementChanged(heartRateValue);
	}
	
	public static void setListener(HeartRateListener l){
		listener = null;
		listener = l;
	}
	
	public static void unbind(){
		listener = null;
	}
	
	public interface HeartRateListener{
		public void onHeartRateSensorPositionFountChanged(String strPos);
		public void onHeartRateMeasurementChanged(int heartRate);
	}
}
