package com.dornenex.hetai_bleapi;

import android.os.Looper;

import com.dornenex.hetai_bleapi.utils.BloodPressureUtils;
import com.dornenex.hetai_bleapi.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class HealthApplicationTest {

    @Test
    public void startBindsServicesUnpacksDataAndLoadsLevelTexts() {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RuntimeEnvironment.getApplication() instanceof HealthApplication);
        assertNotNull(HealthApplication.bluetoothService);
        assertNotNull(HealthApplication.deviceService);
        assertEquals("1", SPUtils.getDataVersion());
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/1/data");
        assertTrue(new File(dir, "BP_Results.json").exists());
        assertEquals(120, BloodPressureUtils.getDefaultSystolic());
        assertFalse(BloodPressureUtils.getLevelDesc("IDEAL_BP").isEmpty());
    }
}
