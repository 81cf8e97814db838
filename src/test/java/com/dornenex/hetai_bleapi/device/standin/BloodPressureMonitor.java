package com.dornenex.hetai_bleapi.device.standin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the blood-pressure monitor ("MOPS-Pulse"). It advertises manufacturer data
 * 0x7676 with product 0x0010, serves service 6E400001 (notify 6E400003, write 6E400002) and
 * speaks the monitor's frames: 7E, sequence, command, payload, CRC-8 (reflected 0x8C) of command
 * and payload, 5A. It answers time sync 02 with 12, version query 08 with 18 (its version),
 * history request 03 with one 13 frame per stored reading, reset 07 with 17 (2E = done) and
 * calibration 06 with 16 (1E = done). Readings are what the run chooses: pressure() sends a live
 * 15 frame, result() the closing 19 frame (and stores it), battery() a 14 frame.
 */
public class BloodPressureMonitor extends BlePeripheral {

    public static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");

    private final int version;
    private final List<byte[]> memory = new ArrayList<>();
    private int sequence;
    private int count;
    /** Answers to reset and calibration: true done, false failed, null no answer at all. */
    public volatile Boolean resetDone = true;
    public volatile Boolean calibrationDone = true;
    /** false: it does not answer the time sync (it goes out of range first). */
    public volatile boolean syncsTime = true;

    public BloodPressureMonitor(String address, int version) {
        super(address, "MOPS-Pulse", SERVICE, UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E"),
                UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E"));
        this.version = version;
    }

    /** Stores a reading taken while the app was away (sent on the history request). */
    public synchronized void store(Calendar at, int systolic, int diastolic, int pulse) {
        memory.add(reading(++count, at, systolic, diastolic, pulse));
    }

    /** A live frame while the cuff works. */
    public void pressure(int systolic, int diastolic, int pulse) {
        send(frame(0x15, new byte[]{(byte) pulse, (byte) systolic, (byte) diastolic}));
    }

    /** The measurement's end: the reading, numbered and timed by the monitor. */
    public synchronized void result(int systolic, int diastolic, int pulse) {
        byte[] reading = reading(++count, Calendar.getInstance(), systolic, diastolic, pulse);
        memory.add(reading);
        send(frame(0x19, reading));
    }

    public void battery(int percent) {
        send(frame(0x14, new byte[]{(byte) percent}));
    }

    @Override
    protected byte[] advertisement() {
        return new byte[]{2, 0x01, 0x06, 6, (byte) 0xFF, 0x76, 0x76, 0x01, 0x10, 0x00};
    }

    @Override
    protected synchronized void answer(byte[] written) {
        switch (written[2]) {
            case 0x02:
                if (syncsTime) {
                    send(frame(0x12, new byte[]{0x00}));
                }
                break;
            case 0x08:
                send(frame(0x18, new byte[]{(byte) version}));
                break;
            case 0x03:
                for (byte[] reading : memory) {
                    send(frame(0x13, reading));
                }
                break;
            case 0x07:
                if (resetDone != null) {
                    if (resetDone) {
                        memory.clear();
                    }
                    send(frame(0x17, new byte[]{(byte) (resetDone ? 0x2E : 0x00)}));
                }
                break;
            case 0x06:
                if (calibrationDone != null) {
                    send(frame(0x16, new byte[]{(byte) (calibrationDone ? 0x1E : 0x00)}));
                }
                break;
            default:
                break;
        }
    }

    private static byte[] reading(int number, Calendar at, int systolic, int diastolic, int pulse) {
        return new byte[]{(byte) (number >> 8), (byte) number, (byte) (at.get(Calendar.YEAR) - 2000),
                (byte) (at.get(Calendar.MONTH) + 1), (byte) at.get(Calendar.DATE), (byte) at.get(Calendar.HOUR_OF_DAY),
                (byte) at.get(Calendar.MINUTE), (byte) at.get(Calendar.SECOND), (byte) pulse, (byte) systolic,
                (byte) diastolic};
    }

    private synchronized byte[] frame(int command, byte[] payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = 0x7E;
        f[1] = (byte) sequence++;
        f[2] = (byte) command;
        System.arraycopy(payload, 0, f, 3, payload.length);
        int crc = 0;
        for (int i = 2; i < payload.length + 3; i++) {
            crc ^= f[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8C : crc >> 1;
            }
        }
        f[payload.length + 3] = (byte) crc;
        f[payload.length + 4] = 0x5A;
        return f;
    }
}
