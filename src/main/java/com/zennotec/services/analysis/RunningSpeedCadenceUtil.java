/*
 * Decodes a running speed and cadence measurement into an RSC_Measurement and sends it to one
 * static listener. Optional stride length and total distance follow the fixed fields in flag
 * order, and -1 marks each one that is absent.
 */
package com.zennotec.services.analysis;

import android.bluetooth.BluetoothGattCharacteristic;

import com.zennotec.services.bean.RSC_Measurement;

public class RunningSpeedCadenceUtil{
	private static RunningSpeedCadenceListener listener = null;
	
	public static void parseRunningSpeedCadenceMeasurement(String strAddr, BluetoothGattCharacteristic ch){
		int flag = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		boolean stridenLenPresent = (flag & 0x01) > 0;
		boolean totalDistancePresent = (flag & 0x02) > 0;
		boolean isRunning = (flag & 0x04) > 0;
		
		// Speed is in 1/256 units: a raw 768 gives 3.0.
		float speed = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1) / 256F;
		int cadence = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
		// Flags, speed and cadence take bytes 0–3.
		int offset = 4;
		
		float stridenLen = -1;
		if(stridenLenPresent){
			stridenLen = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
			offset += 2;
		}
		
		float distance = -1;
		if(totalDistancePresent){
			// Distance is stored in tenths: a raw 125 gives 12.5. No offset step follows because
			// nothing is read after it.
			distance = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset) / 10F;
		}
		
		RSC_Measurement measurement = new RSC_Measurement();
		measurement.speed = speed;
		measurement.cadence = cadence;
		measurement.distance = distance;
		measurement.stridenLen = stridenLen;
		measurement.activity = isRunning ? RSC_Measurement.ACTIVITY_RUNNING : RSC_Measurement.ACTIVITY_WALKING;
		
		if(listener != null) listener.onRunningSpeedCadenceMeasurementChanged(measurement);
	}
	
	public static void setListener(RunningSpeedCadenceListener l){
		listener = null;
		listener = l;
	}
	
	public static void unbind(){
		listener = null;
	}
	
	public interface RunningSpeedCadenceListener{
		public void onRunningSpeedCadenceMeasurementChanged(RSC_Measurement measurement);
	}
}
