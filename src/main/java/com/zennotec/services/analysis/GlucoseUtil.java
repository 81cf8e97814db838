/*
 * Decodes glucose measurement and measurement-context notifications from a
 * BluetoothGattCharacteristic into GlucoseRecord objects and hands each result to one static
 * GlucoseListener. Both parsers read a flags byte first. They then walk a running byte offset
 * across the optional fields that the flags announce, so each field's position depends on the
 * fields before it. Each result carries its record's sequence number, which lets the listener pair
 * a context with its measurement. When no listener is set, parsing still runs but the result is
 * dropped.
 */
package com.zennotec.services.analysis;

import android.bluetooth.BluetoothGattCharacteristic;

import com.zennotec.services.bean.GlucoseRecord;

import java.util.Calendar;

public class GlucoseUtil{
	/**
	 * Shared by every device and every call; setListener replaces it and unbind clears it.
	 */
	private static GlucoseListener listener = null;
	
	public static void parseGlucoseMeasurement(String strAddr, BluetoothGattCharacteristic ch){
		int flag = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		boolean isTimeOffsetPresent = (flag & 0x01) > 0;
		boolean isConcentrationTypeAndSampleLocationPresent = (flag & 0x02) > 0;
		boolean isConcentrationUnitMMOL_L = (flag & 0x04) > 0;
		boolean isSensorStatusAnnuciationPresent = (flag & 0x08) > 0;
		boolean isContextInformationFollow = (flag & 0x10) > 0;
		
		GlucoseRecord record = new GlucoseRecord();
		// The sequence number follows the one-byte flags, at bytes 1–2.
		record.sequenceNumber = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
		
		int year = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3);
		// Calendar months start at zero, so a wire month of 3 becomes 2.
		int month = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5)-1;
		int day = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
		int hour = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
		int minute = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);
		int second = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9);
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day, hour, minute, second);
		
		record.time = calendar;
		
		// Flags, sequence number and the seven-byte date-time fill bytes 0–9, so the first
		// optional field starts at 10.
		int offset = 10;
		if(isTimeOffsetPresent){
			record.timeOffset = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, offset);
			offset += 2;
		}
		
		if(isConcentrationTypeAndSampleLocationPresent){
			// SFLOAT is a 16-bit value, hence the two-byte step.
			record.glucoseConcentration = ch.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
			offset += 2;
			
			record.unit = isConcentrationUnitMMOL_L ? 1 : 0;
			
			int temp = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
			// The high nibble is the type and the low nibble the location: a byte of 0x21 gives
			// type 2, location 1.
			record.type = (temp & 0xF0) >> 4;
			record.sampleLocation = temp & 0x0F;
			
			offset += 1;
		}
		
		if(isSensorStatusAnnuciationPresent){
			record.status = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
			offset += 2;
		}
		
		if(listener != null) listener.onGlucoseDataChanged(record.sequenceNumber, record);
	}
	
	public static void parseGlucoseMeasurementContext(String strAddr, BluetoothGattCharacteristic ch){
		int flag , offset;
		flag = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		
		boolean isCarbohydrateIDandCarbohydratePresent = (flag & 0x01) > 0;
		boolean isMealPresent = (flag & 0x02) > 0;
		boolean isTesterAndHealthPresent = (flag & 0x04) > 0;
		boolean isExercisePresent = (flag & 0x08) > 0;
		boolean isMedicationIDAndMedicationPresent = (flag & 0x10) > 0;
		boolean isMedicationUnitLiterElseKGrams = (flag & 0x20) > 0;
		boolean isHbA1cPresent = (flag & 0x40) > 0;
		boolean isExtendedFalgsPresent = (flag & 0x80) > 0;
		
		int sequenceNumber = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
		
		GlucoseRecord.MeasurementContext measContext = new GlucoseRecord.MeasurementContext();
		
		// With bit 7 set, an extended flags byte occupies byte 3, which pushes the first optional
		// field to byte 4.
		if(!isExtendedFalgsPresent){
			offset = 3;
		}else{
			offset = 4;
		}
		
		if(isCarbohydrateIDandCarbohydratePresent){
			measContext.carbohydrateId = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
			// An 8-bit ID plus a 16-bit SFLOAT, three bytes in total.
			measContext.carbohydrateUnits = ch.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset+1);
			offset += 3;
		}
		
		if(isMealPresent){
			measContext.meal = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
			offset += 1;
		}
		
		if(isTesterAndHealthPresent){
			int temp = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
			measContext.tester = (temp & 0xF0) >> 4;
			measContext.health = temp & 0x0F;
			offset += 1;
		}
		
		if(isExercisePresent){
			// A two-byte duration is followed by a one-byte intensity at offset+2.
			measContext.exerciseDuration = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
			measContext.exerciseIntensity = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset+2);
			offset += 3;
		}
		
		if(isMedicationIDAndMedicationPresent){
			measContext.medicationId = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
			measContext.medicationQuantity = ch.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset+1);
			// The unit is 1 when flag bit 5 is set, else 0.
			measContext.medicationUnit = isMedicationUnitLiterElseKGrams ? 1 : 0;
			offset += 3;
		}
		
		if(isHbA1cPresent){
			// HbA1c is the last field read, so the offset is not advanced.
			measContext.HbA1c = ch.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
		}
		
		if(listener != null) listener.onGlucoseDataContextChanged(sequenceNumber, measContext);
	}
	
	public static void setListener(GlucoseListener l){
		listener = null;
		listener = l;
	}
	
	public static void unbind(){
		listener = null;
	}
	
	public interface GlucoseListener{
		public void onGlucoseDataChanged(int sequenceNumber, GlucoseRecord record);
		public void onGlucoseDataContextChanged(int sequenceNumber, GlucoseRecord.MeasurementContext context);
	}
}
