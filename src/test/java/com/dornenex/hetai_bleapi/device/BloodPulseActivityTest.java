package com.dornenex.hetai_bleapi.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.device.BloodPulseActivity;
import com.dornenex.hetai_bleapi.device.standin.BloodPressureMonitor;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Response;

import static com.dornenex.hetai_bleapi.device.Devices.shown;
import static com.dornenex.hetai_bleapi.device.Devices.text;
import static com.dornenex.hetai_bleapi.device.Devices.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
public class BloodPulseActivityTest {

    private BloodPressureMonitor monitor;

    @Before
    public void setUp() {
        Devices.signedIn();
        monitor = new BloodPressureMonitor("C4:7C:8D:6A:00:01", 2);
    }

    @After
    public void tearDown() {
        Devices.close();
    }

    private BloodPulseActivity measureScreen() {
        BloodPulseActivity activity = Devices.open(".BloodPulse", BloodPulseActivity.class);
        Devices.found(monitor);
        TestSupport.await(() -> monitor.received().size() >= 3 && shown(activity, R.id.rl_connect));
        return activity;
    }

    private static List<BloodPressureRecord> serverRecords() {
        TestSupport.Recorder<Response<List<BloodPressureRecord>>> records = new TestSupport.Recorder<>();
        HeathMethods.getInstance().getBPRecords(records, RelativeMemberManager.getInstance().getCurrentMemberId(), 1);
        return records.await().body();
    }

    @Test
    public void measurementIsShownSavedAndAnnounced() {
        AtomicInteger changed = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changed.incrementAndGet();
            }
        }, new IntentFilter("com.zennotec.health.record_changed"));
        BloodPulseActivity activity = measureScreen();
        // handshake: time sync, then the version query, then the history request
        assertEquals(0x02, monitor.received().get(0)[2]);
        assertEquals(0x08, monitor.received().get(1)[2]);
        assertEquals(0x03, monitor.received().get(2)[2]);
        assertFalse(shown(activity, R.id.rl_disconnect));

        monitor.battery(60);
        TestSupport.await(() -> ((ImageView) activity.findViewById(R.id.iv_battery)).getDrawable().getLevel() == 60);

        monitor.pressure(143, 0, 0);
        TestSupport.await(() -> value(activity, R.id.mv_systolic).equals("143"));
        assertTrue(shown(activity, R.id.rl_wave_anim));
        assertTrue(shown(activity, R.id.giv_anim));

        monitor.result(118, 76, 70);
        TestSupport.await(() -> shown(activity, R.id.ll_result_show));
        assertEquals(activity.getString(R.string.lb_result_normal), text(activity.getWindow().getDecorView(), R.id.tv_result_text));
        assertEquals("76", value(activity, R.id.mv_diastolic));
        assertEquals("70", value(activity, R.id.mv_pulse));
        TestSupport.await(() -> changed.get() == 1);
        BloodPressureRecord saved = serverRecords().get(0);
        assertEquals(118, saved.getSystolicInt());
        assertEquals(76, saved.getDiastolicInt());

        monitor.powerOff();
        TestSupport.await(() -> shown(activity, R.id.rl_disconnect));
        assertTrue(shown(activity, R.id.btn_research));
        assertEquals(activity.getString(R.string.msg_disconnect), ShadowToast.getTextOfLatestToast());
    }
}
