/*
 * Runs a Bluetooth LE scan through the Nordic compat scanner, gets results in batches, and passes
 * each accepted result to the registered ScanResultsListener. A pluggable ScanResultsAnalysis
 * decides acceptance when one is set; otherwise a built-in check of advertised service UUID
 * prefixes decides. A Timer task ends the scan after the given number of seconds and sends timeout
 * broadcasts, while stopScan ends it early and cancels that task. The analysis and listener are
 * read again on every batch, so set them before calling scan to cover the first results.
 */
package com.zennotec.services.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zennotec.services.rxbus.BLEEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * All state is static, so only one scan runs per process; scan_state guards against a second
 * start. scan, stopScan and the timeout task change it under the class lock, since the task runs
 * on the timer's thread.
 */
public class BluetoothScanner {
    private static final String TAG = BluetoothScanner.class.getSimpleName();
    /**
     * Each prefix is matched against the upper-cased string form of an advertised service UUID, so
     * the letters here must stay upper case.
     */
    public static final String UUID_PREFIX_XINFENG = "00007676";
    public static final String UUID_PREFIX_DANPIN = "00007777";
    public static final String UUID_PREFIX_TIZHONG = "0000181D";
    public static final String UUID_PREFIX_XUEYA = "00001810";

    private static ScanCallback scanCallback;
    private static BluetoothLeScannerCompat scanner;
    private static LocalBroadcastManager mLocalBroadcastManager;
    private static final String PARAM_UUID = "param_uuid";

    /**
     * Becomes true just before startScan and returns to false only when stopScan or the timeout
     * task stops the scanner.
     */
    private static boolean scan_state = false;
    /**
     * The timer is created once and reused by later scans; each scan schedules one new task on it.
     */
    private static Timer timer = null;
    private static TimerTask task = null;

    /**
     * Both hooks are read on each batch, so replacing one during a scan takes effect from the next
     * batch.
     */
    private static ScanResultsAnalysis analysis;
    private static ScanResultsListener listener;

    public static boolean isScanning() {
        return scan_state;
    }

    /**
     * Returns true as soon as any advertised service UUID matches one of the four prefixes.
     * UUID.toString gives lower-case hex, so "0000181d-aaaa-…" becomes "0000181D-AAAA-…" after
     * upper-casing and matches. A null or empty UUID list returns false.
     */
    private static boolean isSupport(ScanResult result) {
        List<ParcelUuid> uuids = result.getScanRecord().getServiceUuids();
        if (uuids != null && uuids.size() > 0) {
            for (ParcelUuid u : uuids) {
                String uuid = u.getUuid().toString().toUpperCase();
                if (uuid.startsWith(BluetoothScanner.UUID_PREFIX_DANPIN)
                        || uuid.startsWith(BluetoothScanner.UUID_PREFIX_XINFENG)
                        || uuid.startsWith(BluetoothScanner.UUID_PREFIX_TIZHONG)
                        || uuid.startsWith(BluetoothScanner.UUID_PREFIX_XUEYA)
                        ) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Without a context, bluetooth-disabled and timeout broadcasts go out only through a broadcast
     * manager kept from an earlier call that had a context. The global timeout broadcast is
     * skipped.
     */
    public static boolean scan(int timeout) {
        return scan(timeout, null);
    }

    // timeout time second
    public static synchronized boolean scan(int timeout, Context context) {
        if (scan_state) return false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (context != null) {
            // Stored statically, so this manager keeps serving later calls made without a context.
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        }
        // A disabled adapter sends the local disabled broadcast and returns without touching
        // scan_state.
        if (!bluetoothAdapter.isEnabled()) {
            if (mLocalBroadcastManager != null) {
                Intent intent = new Intent("com.zennotec.ble_bluetooth_disabled");
                mLocalBroadcastManager.sendBroadcast(intent);
            }
            return false;
        }
        scan_state = true;
        scanner = BluetoothLeScannerCompat.getScanner();
        // Low-latency mode with results delivered every 1000 ms through onBatchScanResults. The
        // batching is done in software by the compat library, not by the controller.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        List<ScanFilter> filters = new ArrayList<>();
        Bundle bundle = new Bundle();
        ParcelUuid uuid = bundle.getParcelable(PARAM_UUID);
        scanCallback = new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult scan_result : results) {
                    scan_result.getScanRecord();
                    // With no analysis set, the built-in prefix check decides. Otherwise
                    // analysis.isSupport alone decides, and the prefixes are ignored.
                    if(analysis == null){
                        if (isSupport(scan_result)) {
                            //supported devices
                            BLEEvents event = new BLEEvents();
                            event.code = BLEEvents.SCAN_SCANNED_DEVICE;
                            DeviceBean deviceBean = new DeviceBean();
                            deviceBean.setName(scan_result.getDevice().getName());
                            deviceBean.setAddress(scan_result.getDevice().getAddress());
                            Log.d(TAG, "scaned device addr = " + scan_result.getDevice().getAddress());
                            deviceBean.setUuids(scan_result.getDevice().getUuids() != null ? scan_result.getDevice().getUuids().toString() : "");
                            event.content = deviceBean;
                            // With no listener, accepted results are dropped.
                            if(listener != null){
                                listener.onScanResultSupport(scan_result);
                            }
                        }
                    }else{
                        if (analysis.isSupport(scan_result)) {
                            //supported devices
                            BLEEvents event = new BLEEvents();
                            event.code = BLEEvents.SCAN_SCANNED_DEVICE;
                            DeviceBean deviceBean = new DeviceBean();
                            deviceBean.setName(scan_result.getDevice().getName());
                            deviceBean.setAddress(scan_result.getDevice().getAddress());
                            Log.d(TAG, "scaned device addr = " + scan_result.getDevice().getAddress());
                            deviceBean.setUuids(scan_result.getDevice().getUuids() != null ? scan_result.getDevice().getUuids().toString() : "");
                            event.content = deviceBean;
                            if(listener != null){
                                listener.onScanResultSupport(scan_result);
                            }
                        }
                    }
                }
                super.onBatchScanResults(results);
            }
        };
        filters.add(new ScanFilter.Builder().setServiceUuid(uuid).build());
        scanner.startScan(filters, settings, scanCallback);
        if (timer == null) {
            timer = new Timer();
        }
        // A TimerTask cannot be scheduled twice, so stopScan and the task itself set this to null,
        // and each new scan builds a fresh one.
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    // Sends two timeout broadcasts: a local one through the manager, and a global
                    // one through the context captured by this scan call, if it had one.
                    if (mLocalBroadcastManager != null) {
                        Intent intent = new Intent("com.zennotec.ble_scan_timeout");
                        mLocalBroadcastManager.sendBroadcast(intent);
                    }
                    Intent broadscanstop = new Intent();
                    broadscanstop.setAction("com.zennotec.ble.scan_timeout");
                    if (context != null) {
                        context.sendBroadcast(broadscanstop);
                    }
                    synchronized (BluetoothScanner.class) {
                        // If stopScan already ran, scanner is null, so only task is cleared.
                        if (scanner != null) {
                            scanner.stopScan(scanCallback);
                            scanner = null;
                            scanCallback = null;
                            scan_state = false;
                        }
                        task = null;
                    }
                }
            };
        }
        timer.schedule(task, timeout * 1000);
        return true;
    }

    /**
     * Passing null restores the built-in prefix check.
     */
    public static void setAnalysis(ScanResultsAnalysis a) {
        analysis = a;
    }

    public static void setListener(ScanResultsListener l) {
        listener = l;
    }

    /**
     * Does nothing when no scan is running. Cancelling the pending task first stops the timeout
     * broadcasts for a scan ended this way.
     */
    public static synchronized void stopScan() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
            scanCallback = null;
            scan_state = false;
        }
    }

    /**
     * Return true to accept a result; when set, this replaces the built-in prefix check entirely.
     */
    public interface ScanResultsAnalysis{
        boolean isSupport(ScanResult scanResult);
    }

    /**
     * Called once for each accepted result in each batch.
     */
    public interface ScanResultsListener{
        void onScanResultSupport(ScanResult scanResult);
    }
}
