/*
 * Checks the blood-pressure calibration screen. It verifies the range checks on the three entered
 * values, the calibration frame written to the monitor with its fields in the monitor's order, and
 * the screen's reaction when the monitor reports success, reports failure or stays silent. setUp
 * signs in and creates a monitor, and calibrationScreen opens the measuring screen, lets
 * Devices.found connect the monitor and follows the calibration icon's intent. The monitor's
 * calibrationDone field picks its answer before each press: true for done, false for failed, null
 * for no answer.
 */
package com.dornenex.hetai_bleapi.device;

import android.widget.Button;
import android.widget.EditText;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.activity.device.BloodPulseActivity;
import com.dornenex.hetai_bleapi.activity.device.CalibrationActivity;
import com.dornenex.hetai_bleapi.device.standin.BloodPressureMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import rx.schedulers.TestScheduler;

import static com.dornenex.hetai_bleapi.device.Devices.await;
import static com.dornenex.hetai_bleapi.device.Devices.shown;
import static com.dornenex.hetai_bleapi.device.Devices.toasted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class CalibrationActivityTest {

    /**
     * Created fresh in each setUp, with the address and version 2.
     */
    private BloodPressureMonitor monitor;

    @Before
    public void setUp() {
        Devices.signedIn();
        monitor = new BloodPressureMonitor("C4:7C:8D:6A:00:03", 2);
    }

    @After
    public void tearDown() {
        Devices.close();
    }

    /** The measuring screen with the monitor connected, then its calibration entry. */
    private CalibrationActivity calibrationScreen() {
        BloodPulseActivity measuring = Devices.open(".BloodPulse", BloodPulseActivity.class);
        Devices.found(monitor);
        // The calibration entry is used only after the monitor has received at least three writes
        // and the connected layout is visible.
        await(() -> monitor.received().size() >= 3 && shown(measuring, R.id.rl_connect));
        measuring.findViewById(R.id.iv_calibration).performClick();
        return Devices.start(CalibrationActivity.class, shadowOf(measuring).getNextStartedActivity());
    }

    /**
     * Fills systolic, diastolic and pulse, then presses next. The screen either moves on to rl_cal
     * or toasts a range error and stays on rl_data.
     */
    private static void enter(CalibrationActivity activity, String systolic, String diastolic, String pulse) {
        ((EditText) activity.findViewById(R.id.et_cal_systolic)).setText(systolic);
        ((EditText) activity.findViewById(R.id.et_cal_diastolic)).setText(diastolic);
        ((EditText) activity.findViewById(R.id.et_cal_pulse)).setText(pulse);
        activity.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void calibrationFrameIsSentAndTheAnswerShown() {
        CalibrationActivity activity = calibrationScreen();
        enter(activity, "120", "80", "70");
        assertTrue(shown(activity, R.id.rl_cal));

        // With false, the monitor answers the calibration command with a failure. Meanwhile the
        // button shows the calibrating text, and it is enabled again after the fail toast.
        monitor.calibrationDone = false;
        activity.findViewById(R.id.btn_start_cal).performClick();
        assertEquals(activity.getString(R.string.btn_caling), ((Button) activity.findViewById(R.id.btn_start_cal)).getText().toString());
        await(() -> toasted(R.string.msg_cal_fail));
        // The newest write is the calibration frame: command 0x06 at byte 2, then three payload
        // bytes.
        byte[] frame = monitor.received().get(monitor.received().size() - 1);
        assertEquals(0x06, frame[2]);
        // the monitor's order: pulse, systolic, diastolic
        assertArrayEquals(new byte[]{70, 120, 80}, Arrays.copyOfRange(frame, 3, 6));
        assertTrue(activity.findViewById(R.id.btn_start_cal).isEnabled());

        // A second attempt reported as done must toast success and close the screen.
        monitor.calibrationDone = true;
        activity.findViewById(R.id.btn_start_cal).performClick();
        await(() -> toasted(R.string.msg_cal_success));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAnswerTimesOutAfterAMinute() {
        CalibrationActivity activity = calibrationScreen();
        enter(activity, "120", "80", "70");
        // With null, no answer ever comes, and virtual time drives the app's Rx timers. After 59 s
        // plus one 100 ms await step (59.1 s), the button is still disabled. Waiting for the
        // timeout toast then steps on 100 ms at a time, roughly nine steps to the minute.
        monitor.calibrationDone = null;
        TestScheduler clock = Devices.virtualTime();
        activity.findViewById(R.id.btn_start_cal).performClick();
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        await(() -> true);
        assertFalse(activity.findViewById(R.id.btn_start_cal).isEnabled());
        await(() -> toasted(R.string.msg_cal_timeout));
        assertTrue(activity.findViewById(R.id.btn_start_cal).isEnabled());
        assertEquals(activity.getString(R.string.btn_start_cal), ((Button) activity.findViewById(R.id.btn_start_cal)).getText().toString());
    }

    @Test
    public void rangesAreCheckedBeforeCalibrating() {
        // Started with no intent and no monitor connected, so only the input checks run.
        CalibrationActivity activity = Devices.start(CalibrationActivity.class, null);
        // Each row is systolic, diastolic, pulse and the expected string's resource name. An empty
        // field gives the missing-information message, "1x0" gives the number error, and each
        // value just outside its accepted bounds, 90–220, 60–130 and 40–180, gives its range
        // message.
        String[][] cases = {
                {"", "80", "70", "msg_cal_info_miss"}, {"1x0", "80", "70", "msg_cal_number_error"},
                {"89", "80", "70", "msg_error_systolic"}, {"221", "80", "70", "msg_error_systolic"},
                {"120", "59", "70", "msg_error_diastolic"}, {"120", "131", "70", "msg_error_diastolic"},
                {"120", "80", "39", "msg_error_pulse"}, {"120", "80", "181", "msg_error_pulse"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            enter(activity, c[0], c[1], c[2]);
            // Turns the resource name into an id, so the table can hold names.
            int message = activity.getResources().getIdentifier(c[3], "string", activity.getPackageName());
            // The failure message carries the row's inputs, so a failing row can be identified.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], activity.getString(message), ShadowToast.getTextOfLatestToast());
            assertTrue(shown(activity, R.id.rl_data));
        }
        // The extreme accepted values, 220 systolic, 130 diastolic and 40 pulse, must pass on to
        // the calibration step.
        enter(activity, "220", "130", "40");
        assertTrue(shown(activity, R.id.rl_cal));
    }
}
