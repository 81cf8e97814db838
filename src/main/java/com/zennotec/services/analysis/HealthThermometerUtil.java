/*
 * Decodes a temperature measurement from raw characteristic bytes: a flags byte, a 24-bit
 * little-endian mantissa in bytes 1–3 and a signed exponent in byte 4. These combine as mantissa ×
 * 10^exponent. The result goes to one static listener and is always reported in Celsius.
 */
package com.zennotec.services.analysis;

import android.bluetooth.BluetoothGattCharacteristic;

public class HealthThermometerUtil{
	private static final int SHIFT_LEFT_8BITS = 8;
	private static final int SHIFT_LEFT_16BITS = 16;
	private static final int FIRST_BIT_MASK = 0x01;
	private static final int HIDE_MSB_8BITS_OUT_OF_16BITS = 0x00FF;
	private static final int HIDE_MSB_8BITS_OUT_OF_32BITS = 0x00FFFFFF;
	private static final int GET_BIT24 = 0x00400000;
	public static final int UNIT_CELSIUS = 0;
	public static final int UNIT_FAHRENHEIT = 1;
	private static HealthThermometerListener listener = null;
	
	/**
	 * Widens a byte to its unsigned value, so -1 (0xFF) becomes 255 instead of sign-extending
	 * during the shifts.
	 */
	private static short convertNegativeByteToPositiveShort(byte octet) {
		if (octet < 0) {
			return (short) (octet & HIDE_MSB_8BITS_OUT_OF_16BITS);
		} else {
			return (short) octet;
		}
	}

	/**
	 * When the tested bit is set, returns the negated 24-bit complement plus one: 0xFFFFFE gives
	 * -((1)+1) = -2.
	 */
	private static int getTwosComplimentOfNegativeMantissa(int mantissa) {
		if ((mantissa & GET_BIT24) != 0)
			return ((((~mantissa) & HIDE_MSB_8BITS_OUT_OF_32BITS) + 1) * (-1));
		else
			return mantissa;
	}
	
	public static void parseHealthThermometerMeasurement(String strAddr, BluetoothGattCharacteristic ch){
		byte[] value = ch.getValue();
		byte flag = value[0];
		byte exp = value[4];
		
		short byte1 = convertNegativeByteToPositiveShort(value[1]);
		short byte2 = convertNegativeByteToPositiveShort(value[2]);
		short byte3 = convertNegativeByteToPositiveShort(value[3]);
		int mantissa = ((byte3 << SHIFT_LEFT_16BITS) | (byte2 << SHIFT_LEFT_8BITS) | byte1) & HIDE_MSB_8BITS_OUT_OF_32BITS;
		mantissa = getTwosComplimentOfNegativeMantissa(mantissa);
	    
		// Bytes 6E 0E 00 with exponent 0xFE (-2) give 3694 × 10^-2 = 36.94.
		double temperature = mantissa * (Math.pow(10, exp));
		
		int unit = flag & FIRST_BIT_MASK;
		// Fahrenheit readings are converted to Celsius, and the listener then receives the
		// Celsius unit.
		if(unit != UNIT_CELSIUS){//unit fahrenheit
			temperature = (temperature - 32) * (5.0 / 9);
			// Rounds to float precision before widening back to double.
			temperature = (float)(temperature);
			unit = UNIT_CELSIUS;
		}
		
		if(listener != null) listener.onHealthThermometerValueChanged(temperature, unit);
	}
	
	public static void setListener(HealthThermometerListener l){
		listener = null;
		listener = l;
	}
	
	public static void unbind(){
		listener = null;
	}
	
	public interface HealthThermometerListener{
		public void onHealthThermometerValueChanged(double value, int unit);
	}
}
