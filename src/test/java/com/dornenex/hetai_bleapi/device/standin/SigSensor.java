/*
 * Plays a BLE peripheral for Robolectric tests. The constructor builds one primary service and
 * hooks the remote device's GATT connection. When the app connects, the service becomes
 * discoverable and this callback sits between the stack and the app's own callback. Service
 * discovery and reads pass straight through, while a descriptor write is held until the test calls
 * answer(); waiting() tells whether one is held. send() pushes a value as a notification and needs
 * a connection first, since app and gatt are set only once the interceptor has run.
 */
package com.dornenex.hetai_bleapi.device.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a sensor of a standard profile, played like BlePeripheral: one service, its
 * characteristics readable (value 1), notify, indicate; a descriptor write waits for answer().
 */
public class SigSensor extends BluetoothGattCallback {

    private final BluetoothGattService service;
    /**
     * Set on the GATT callback's thread and read from the test thread, hence volatile. Only one
     * write is held, so a second write before answer() replaces the first.
     */
    private volatile Runnable unanswered;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public SigSensor(String address, UUID service, UUID... characteristics) {
        this.service = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : characteristics) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, 0x32, 0);
            // This is the standard Client Characteristic Configuration descriptor, so writes that
            // turn on notify or indicate have a descriptor to land on.
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"), 0));
            c.setValue(new byte[]{1});
            this.service.addCharacteristic(c);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setGattConnectionInterceptor(g -> {
            shadowOf(g).addDiscoverableService(this.service);
            // The app's callback must be captured before this object replaces it; otherwise app
            // would be this and every forward would call itself.
            app = shadowOf(g).getGattCallback();
            shadowOf(g).setGattCallback(this);
            gatt = g;
            // Reported on a fresh thread, so the app hears of the connection off the thread that
            // opened it.
            new Thread(() -> app.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS,
                    BluetoothGatt.STATE_CONNECTED)).start();
        });
    }

    /**
     * The uuid must be one passed to the constructor; otherwise getCharacteristic returns null and
     * the call fails.
     */
    public void send(UUID uuid, byte... value) {
        service.getCharacteristic(uuid).setValue(value);
        app.onCharacteristicChanged(gatt, service.getCharacteristic(uuid));
    }

    public boolean waiting() {
        return unanswered != null;
    }

    /**
     * Call this only when waiting() is true: with nothing held, r is null and run() throws. The
     * field is cleared before running, so a write made from inside the forwarded callback is kept
     * for the next answer().
     */
    public void answer() {
        Runnable r = unanswered;
        unanswered = null;
        r.run();
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        unanswered = () -> app.onDescriptorWrite(g, d, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        app.onCharacteristicRead(g, c, status);
    }
}
