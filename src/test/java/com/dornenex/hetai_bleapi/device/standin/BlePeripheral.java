package com.dornenex.hetai_bleapi.device.standin;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a Bluetooth LE peripheral, played through Robolectric's Bluetooth shadows: it
 * advertises to the scans the app has running, accepts the app's GATT connection with one service
 * (a notify characteristic with its 0x2902 descriptor, and a write characteristic), hands every
 * write to answer() and notifies the app once it has turned notifications on. Connection changes,
 * answers and notifications come from the device's own thread, as from the radio.
 */
public abstract class BlePeripheral {

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private final UUID service;
    private final UUID notify;
    private final UUID write;
    private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "radio");
        t.setDaemon(true);
        return t;
    });
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private volatile BluetoothGattCharacteristic notifyChar;

    protected BlePeripheral(String address, String name, UUID service, UUID notify, UUID write) {
        this.service = service;
        this.notify = notify;
        this.write = write;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Bluetooth on, and the permissions the app asks for (SDK 31+: connect and scan) granted. */
    public static void bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The advertising data (AD structures) this device sends. */
    protected abstract byte[] advertisement();

    /** Called on the device's thread with each value the app writes. */
    protected abstract void answer(byte[] written);

    /** Sends one advertisement to every scan the app has running; false when nothing is scanning. */
    public boolean advertise() {
        Set<ScanCallback> scans = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback scan : scans) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return !scans.isEmpty();
    }

    /** True once the app is connected and has turned notifications on. */
    public boolean isNotifying() {
        BluetoothGattCharacteristic c = notifyChar;
        return gatt != null && c != null
                && Arrays.equals(c.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** Everything the app has written, in order. */
    public List<byte[]> received() {
        return new ArrayList<>(received);
    }

    /** Waits until everything the device has sent so far has reached the app. */
    public void flush() throws Exception {
        radio.submit(() -> {
        }).get();
    }

    /** The device goes out of range / is switched off. */
    public void powerOff() {
        radio.execute(() -> {
            gatt = null;
            shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        });
    }

    /** Notifies the app with value (dropped while notifications are off, as a device would). */
    protected void send(byte[] value) {
        radio.execute(() -> {
            if (isNotifying()) {
                notifyChar.setValue(value);
                app.onCharacteristicChanged(gatt, notifyChar);
            }
        });
    }

    private void accept(BluetoothGatt connection) {
        BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(notify, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        n.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(n);
        s.addCharacteristic(new BluetoothGattCharacteristic(write, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(connection).addDiscoverableService(s);
        shadowOf(connection).allowCharacteristicNotification(n);
        app = shadowOf(connection).getGattCallback();
        shadowOf(connection).setGattCallback(new Forwarder());
        notifyChar = n;
        gatt = connection;
        radio.execute(() -> shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** Passes the GATT's callbacks on to the app and hears its writes. */
    private class Forwarder extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] value = characteristic.getValue().clone();
            received.add(value);
            app.onCharacteristicWrite(g, characteristic, status);
            radio.execute(() -> answer(value));
        }
    }
}
