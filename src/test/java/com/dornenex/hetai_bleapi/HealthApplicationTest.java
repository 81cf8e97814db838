/*
 * Robolectric tests that start the application and then drive its bound Bluetooth service against
 * simulated standard sensors. The first test checks the two service fields, the stored data
 * version, the unpacked data files and the blood pressure texts. The second connects three
 * sensors, answers one request and sends characteristic data, then compares what the listeners
 * heard.
 */
package com.dornenex.hetai_bleapi;

import android.os.Looper;

import com.dornenex.hetai_bleapi.device.standin.BlePeripheral;
import com.dornenex.hetai_bleapi.device.standin.SigSensor;
import com.dornenex.hetai_bleapi.utils.BloodPressureUtils;
import com.dornenex.hetai_bleapi.utils.SPUtils;
import com.zennotec.services.analysis.CyclingSpeedCadenceUtil;
import com.zennotec.services.analysis.HealthThermometerUtil;
import com.zennotec.services.analysis.HeartRateUtil;
import com.zennotec.services.bean.CSC_CrankMeasurement;
import com.zennotec.services.bean.CSC_WheelMeasurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.zennotec.services.bluetooth.ServiceManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class HealthApplicationTest {

    @Test
    public void startBindsServicesUnpacksDataAndLoadsLevelTexts() {
        // Runs the work queued on the main looper during application start, so the asserts see its
        // finished state.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RuntimeEnvironment.getApplication() instanceof HealthApplication);
        assertNotNull(HealthApplication.bluetoothService);
        assertNotNull(HealthApplication.deviceService);
        assertEquals("1", SPUtils.getDataVersion());
        // The unpack path includes the data version "1" asserted just above.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/1/data");
        assertTrue(new File(dir, "BP_Results.json").exists());
        assertEquals(120, BloodPressureUtils.getDefaultSystolic());
        assertFalse(BloodPressureUtils.getLevelDesc("IDEAL_BP").isEmpty());
    }

    @Test
    public void boundBluetoothServiceSetsUpAndReadsStandardSensors() {
        shadowOf(Looper.getMainLooper()).idle();
        BlePeripheral.bluetoothOn();
        // All three listeners write into one list, so the final assert also checks order:
        // position, cadence, temperature.
        List<Object> heard = new ArrayList<>();
        HeartRateUtil.setListener(new HeartRateUtil.HeartRateListener() {
            @Override
            public void onHeartRateSensorPositionFountChanged(String position) {
                heard.add(position);
            }

            @Override
            public void onHeartRateMeasurementChanged(int heartRate) {
            }
        });
        // The cadence listener is registered for the second sensor's address only.
        CyclingSpeedCadenceUtil.registered(new CyclingSpeedCadenceUtil.CyclingSpeedCadenceListener() {
            @Override
            public void onCSCWheelMeasurementChanged(CSC_WheelMeasurement measurement) {
            }

            @Override
            public void onCSCCrankMeasurementChanged(CSC_CrankMeasurement measurement) {
                heard.add(measurement.crankCadence);
            }
        }, "C0:00:00:00:00:02");
        // Rounding value times ten keeps one decimal, so float error in 37.0 does not change the
        // string.
        HealthThermometerUtil.setListener((value, unit) -> heard.add(Math.round(value * 10) + "/" + unit));
        SigSensor[] sensors = {
                new SigSensor("C0:00:00:00:00:01", HR_SERVICE_UUID, HR_CHARACTERISTIC_UUID,
                        HR_SENSOR_LOCATION_CHARACTERISTIC_UUID),
                new SigSensor("C0:00:00:00:00:02", CYCLING_SPEED_AND_CADENCE_SERVICE_UUID,
                        CSC_MEASUREMENT_CHARACTERISTIC_UUID),
                new SigSensor("C0:00:00:00:00:03", HT_SERVICE_UUID, HT_MEASUREMENT_CHARACTERISTIC_UUID)};
        // the others connect while the heart-rate sensor's setup waits for its answer
        for (int i = 0; i < sensors.length; i++) {
            HealthApplication.bluetoothService.connect("C0:00:00:00:00:0" + (i + 1));
            // Each sensor has to reach its waiting state before the next one connects.
            TestSupport.await(sensors[i]::waiting);
        }
        // Answering the heart-rate sensor's pending request gives the position listener "Chest",
        // the first entry.
        sensors[0].answer();
        // 2 crank revolutions in 1 s; 98.6 °F
        sensors[1].send(CSC_MEASUREMENT_CHARACTERISTIC_UUID, new byte[]{2, 10, 0, 0, 0});
        // Flag 2 marks crank data; revolutions go from 10 to 12, and the event time goes from 0 to
        // 1024/1024 s, so 2 revolutions in 1 s gives 120 per minute.
        sensors[1].send(CSC_MEASUREMENT_CHARACTERISTIC_UUID, new byte[]{2, 12, 0, 0, 4});
        // Flag 1 marks Fahrenheit; the four bytes hold mantissa 986 and exponent -1, which is
        // 98.6.
        sensors[2].send(HT_MEASUREMENT_CHARACTERISTIC_UUID, new byte[]{1, (byte) 0xDA, 3, 0, -1});
        // The entry 370/0 shows the thermometer listener got 37.0, the Celsius value of 98.6 °F,
        // with unit 0.
        assertEquals("[Chest, 120, 370/0]", heard.toString());
    }
}
