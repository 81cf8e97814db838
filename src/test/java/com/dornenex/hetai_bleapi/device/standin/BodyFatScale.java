package com.dornenex.hetai_bleapi.device.standin;

import java.util.UUID;

/**
 * Stand-in for the body-fat scale ("Health Scale"). It advertises its name and service FFF0,
 * serves notify FFF4 and write FFF1, takes the app's init command (FD 37 ...) and, when someone
 * steps on, sends an 11-byte CF frame: weight in 0.01 kg little-endian at bytes 3-4, the two-leg
 * impedance in ohms little-endian at bytes 5-7 (0 when it could not be measured, e.g. with shoes
 * on); the other bytes are not read by the app and are sent as 0. The weight and impedance are
 * what the run chooses.
 */
public class BodyFatScale extends BlePeripheral {

    public BodyFatScale(String address) {
        super(address, "Health Scale", UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB"),
                UUID.fromString("0000FFF4-0000-1000-8000-00805F9B34FB"),
                UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB"));
    }

    /** Someone steps on: one CF frame with the weight (kg) and impedance (ohm). */
    public void weigh(double kg, int impedance) {
        int w = (int) Math.round(kg * 100);
        send(new byte[]{(byte) 0xCF, 0, 0, (byte) w, (byte) (w >> 8), (byte) impedance, (byte) (impedance >> 8),
                (byte) (impedance >> 16), 0, 0, 0});
    }

    @Override
    protected byte[] advertisement() {
        byte[] name = "Health Scale".getBytes();
        byte[] ad = new byte[9 + name.length];
        byte[] head = {2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF, (byte) (name.length + 1), 0x09};
        System.arraycopy(head, 0, ad, 0, head.length);
        System.arraycopy(name, 0, ad, head.length, name.length);
        return ad;
    }

    @Override
    protected void answer(byte[] written) {
    }
}
