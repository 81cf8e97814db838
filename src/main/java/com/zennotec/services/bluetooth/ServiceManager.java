package com.zennotec.services.bluetooth;

import com.zennotec.services.bean.CustomRWService;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UUIDs of the standard Bluetooth SIG services and characteristics that BluetoothService knows how
 * to set up and parse, and the list of custom read/write services the app registers for its own
 * devices.
 */
public class ServiceManager {

    public static final UUID CCCD = fromShort(0x2902);

    public static final UUID GENERIC_ATTRIBUTE_SERVICE = fromShort(0x1801);
    public static final UUID SERVICE_CHANGED_CHARACTERISTIC = fromShort(0x2A05);

    public static final UUID CURRENT_TIME_CHARACTERISTIC_UUID = fromShort(0x2A2B);

    public static final UUID BP_SERVICE_UUID = fromShort(0x1810);
    public static final UUID BPM_CHARACTERISTIC_UUID = fromShort(0x2A35);
    public static final UUID ICP_CHARACTERISTIC_UUID = fromShort(0x2A36);

    public static final UUID CYCLING_SPEED_AND_CADENCE_SERVICE_UUID = fromShort(0x1816);
    public static final UUID CSC_MEASUREMENT_CHARACTERISTIC_UUID = fromShort(0x2A5B);

    public static final UUID GLS_SERVICE_UUID = fromShort(0x1808);
    public static final UUID GM_CHARACTERISTIC = fromShort(0x2A18);
    public static final UUID GM_CONTEXT_CHARACTERISTIC = fromShort(0x2A34);
    public static final UUID RACP_CHARACTERISTIC = fromShort(0x2A52);

    public static final UUID HR_SERVICE_UUID = fromShort(0x180D);
    public static final UUID HR_CHARACTERISTIC_UUID = fromShort(0x2A37);
    public static final UUID HR_SENSOR_LOCATION_CHARACTERISTIC_UUID = fromShort(0x2A38);

    public static final UUID HT_SERVICE_UUID = fromShort(0x1809);
    public static final UUID HT_MEASUREMENT_CHARACTERISTIC_UUID = fromShort(0x2A1C);

    public static final UUID RUNNING_SPEED_AND_CADENCE_SERVICE_UUID = fromShort(0x1814);
    public static final UUID RSC_MEASUREMENT_CHARACTERISTIC_UUID = fromShort(0x2A53);

    public static final UUID WS_SERVICE_UUID = fromShort(0x181D);
    public static final UUID WS_MEASURE_CHAR_UUID = fromShort(0x2A9D);
    public static final UUID WS_FEATURE_CHAR_UUID = fromShort(0x2A9E);

    /**
     * Custom services whose read characteristic gets notifications enabled on connect and whose
     * data goes to CustomRWServiceUtil. Read from the GATT callback thread, filled from the main
     * thread.
     */
    public static List<CustomRWService> serviceList = new CopyOnWriteArrayList<>();

    /**
     * Registers a custom service once; a service already registered with the same service and read
     * characteristic is not added again (DeviceService registers its devices on every bind).
     */
    public static void addService(CustomRWService service) {
        for (CustomRWService s : serviceList) {
            if (s.getServiceUUID().equals(service.getServiceUUID())
                    && (s.getReadCharaUUID() == null ? service.getReadCharaUUID() == null
                    : s.getReadCharaUUID().equals(service.getReadCharaUUID()))) {
                return;
            }
        }
        serviceList.add(service);
    }

    /**
     * A 16-bit assigned number on the Bluetooth base UUID 0000xxxx-0000-1000-8000-00805F9B34FB.
     */
    private static UUID fromShort(int assignedNumber) {
        return new UUID(((long) assignedNumber << 32) | 0x1000L, 0x800000805F9B34FBL);
    }
}
