/*
 * Drives BloodPulseActivity against a BloodPressureMonitor object and a local server that the test
 * runner provides, all of it in Robolectric. Each test opens the screen, waits for the connection
 * handshake, feeds frames from the monitor and checks the views, toasts, broadcasts and stored
 * records. Devices supplies the shared steps: opening the screen, reporting a device found,
 * polling until a condition holds, and a virtual clock that replaces real delays. State that
 * outlives a test, such as open devices and the clock, is released in tearDown.
 */
package com.dornenex.hetai_bleapi.device;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.device.BloodPulseActivity;
import com.dornenex.hetai_bleapi.device.dfu.DfuService;
import com.dornenex.hetai_bleapi.device.standin.BloodPressureMonitor;
import com.dornenex.hetai_bleapi.device.standin.BodyFatScale;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.wigdet.ProgressBarDialog;
import com.zennotec.services.analysis.CustomRWServiceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import no.nordicsemi.android.dfu.DfuBaseService;
import retrofit2.Response;
import rx.schedulers.TestScheduler;

import static com.dornenex.hetai_bleapi.device.Devices.await;
import static com.dornenex.hetai_bleapi.device.Devices.shown;
import static com.dornenex.hetai_bleapi.device.Devices.text;
import static com.dornenex.hetai_bleapi.device.Devices.toasted;
import static com.dornenex.hetai_bleapi.device.Devices.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class BloodPulseActivityTest {

    /**
     * The tests check this address again as the target of the firmware update.
     */
    private static final String MAC = "C4:7C:8D:6A:00:01";
    private BloodPressureMonitor monitor;

    @Before
    public void setUp() {
        Devices.signedIn();
        // Each test starts signed in with a fresh monitor, so stored readings and sent frames
        // never carry over.
        monitor = new BloodPressureMonitor(MAC, 2);
    }

    @After
    public void tearDown() {
        Devices.close();
    }

    /**
     * Returns only after the monitor has received the three handshake frames and the connected
     * layout is shown, so later frames meet a ready screen.
     */
    private BloodPulseActivity measureScreen() {
        BloodPulseActivity activity = Devices.open(".BloodPulse", BloodPulseActivity.class);
        Devices.found(monitor);
        await(() -> monitor.received().size() >= 3 && shown(activity, R.id.rl_connect));
        return activity;
    }

    /**
     * Reads the first page of the current member's records from the server and blocks in the
     * Recorder until the response arrives.
     */
    private static List<BloodPressureRecord> serverRecords() {
        TestSupport.Recorder<Response<List<BloodPressureRecord>>> records = new TestSupport.Recorder<>();
        HeathMethods.getInstance().getBPRecords(records, RelativeMemberManager.getInstance().getCurrentMemberId(), 1);
        return records.await().body();
    }

    /**
     * Counts local broadcasts with the record-changed action. Registering before the screen opens
     * means no broadcast is missed.
     */
    private static AtomicInteger recordChanges() {
        AtomicInteger changed = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changed.incrementAndGet();
            }
        }, new IntentFilter("com.zennotec.health.record_changed"));
        return changed;
    }

    @Test
    public void measurementIsShownSavedAndAnnounced() {
        AtomicInteger changed = recordChanges();
        BloodPulseActivity activity = measureScreen();
        // handshake: time sync, version query, history request
        assertEquals(0x02, monitor.received().get(0)[2]);
        assertEquals(0x08, monitor.received().get(1)[2]);
        assertEquals(0x03, monitor.received().get(2)[2]);

        monitor.battery(60);
        // The battery percentage becomes the drawable level of the battery icon, here 60.
        await(() -> ((ImageView) activity.findViewById(R.id.iv_battery)).getDrawable().getLevel() == 60);
        // A reading with zeros for the other two values is a live cuff reading. It updates the
        // systolic number and shows both animation views.
        monitor.pressure(143, 0, 0);
        await(() -> value(activity, R.id.mv_systolic).equals("143"));
        assertTrue(shown(activity, R.id.rl_wave_anim) && shown(activity, R.id.giv_anim));

        // Reading 118/76 with pulse 70 counts as normal. It is shown, saved, and announced by
        // exactly one record-changed broadcast, and it becomes the newest record on the server.
        monitor.result(118, 76, 70);
        await(() -> shown(activity, R.id.ll_result_show));
        assertEquals(activity.getString(R.string.lb_result_normal), text(activity, R.id.tv_result_text));
        assertEquals("76", value(activity, R.id.mv_diastolic));
        await(() -> changed.get() == 1);
        assertEquals(118, serverRecords().get(0).getSystolicInt());

        // When the monitor powers off, the disconnected layout and the search button appear, along
        // with the disconnect toast.
        monitor.powerOff();
        await(() -> shown(activity, R.id.rl_disconnect) && shown(activity, R.id.btn_research));
        assertTrue(toasted(R.string.msg_disconnect));
    }

    @Test
    public void historyIsPostedInOneBatchAfterThirtySeconds() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The first two readings share a timestamp. The server ends up holding only the 128 one,
        // which shows a second reading at the same time is not posted.
        monitor.store(yesterday, 128, 82, 66);
        monitor.store(yesterday, 200, 90, 70);
        yesterday.add(Calendar.HOUR, 1);
        monitor.store(yesterday, 131, 85, 64);
        AtomicInteger changed = recordChanges();
        // The virtual clock is installed before the screen opens, so the screen's 30-second upload
        // delay runs on it.
        TestScheduler clock = Devices.virtualTime();
        measureScreen();
        await(() -> toasted(R.string.msg_sync_record));

        // After 25 virtual seconds nothing has been posted. The test then waits for the single
        // broadcast that marks the batch upload.
        clock.advanceTimeBy(25, TimeUnit.SECONDS);
        assertTrue(serverRecords().isEmpty());
        await(() -> changed.get() == 1);
        List<BloodPressureRecord> posted = serverRecords();
        assertEquals(2, posted.size());
        // The first record returned has order 3, the reading an hour later; the second is
        // yesterday's 128 reading.
        assertEquals(3, posted.get(0).getOrderInt());
        assertEquals(128, posted.get(1).getSystolicInt());
    }

    /**
     * Counts the frames the monitor received whose command byte equals the given value.
     */
    private int sent(int command) {
        return (int) monitor.received().stream().filter(f -> f[2] == command).count();
    }

    /** The monitor goes out of range and is found again by the screen's search, a scale nearby. */
    private void reconnect(BloodPulseActivity activity) throws Exception {
        // The history-request count before disconnecting lets the wait spot the new request sent
        // after the reconnect.
        int histories = sent(0x03);
        monitor.powerOff();
        await(() -> shown(activity, R.id.rl_disconnect));
        activity.findViewById(R.id.btn_research).performClick();
        // A scale advertises before the monitor, so the search must pick out the monitor from
        // other devices.
        await(new BodyFatScale("C4:7C:8D:6A:00:02")::advertise);
        Devices.found(monitor);
        await(() -> sent(0x03) > histories);
        monitor.flush(); // its answer to the history request
        monitor.flush(); // the readings that answer sent
    }

    @Test
    public void monitorFoundAgainSyncsTimeOnceAndLosesNoHistory() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        monitor.store(yesterday, 128, 82, 66);
        AtomicInteger changed = recordChanges();
        TestScheduler clock = Devices.virtualTime();
        monitor.syncsTime = false; // out of range before it answers the time sync
        BloodPulseActivity activity = measureScreen();
        monitor.syncsTime = true;
        reconnect(activity);
        // Advancing 5 seconds after the reconnect adds no time sync, so the sync is sent once even
        // though the first one went unanswered.
        int syncs = sent(0x02);
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        assertEquals(syncs, sent(0x02));

        // a reading taken meanwhile comes with the history sent again while the first post waits
        yesterday.add(Calendar.HOUR, 1);
        monitor.store(yesterday, 131, 85, 64);
        synchronized (StandInRunner.SERVER) { // the server answers only after this block
            // Inside the lock, 25 more seconds pass and the reconnect resends the history while
            // the first upload still waits for the server's answer.
            clock.advanceTimeBy(25, TimeUnit.SECONDS);
            reconnect(activity);
        }
        // The first upload finishes once the lock is released. A further 30 seconds brings the
        // second upload, which leaves two records with 131 as the newest: the repeated 128 reading
        // is not stored twice.
        await(() -> changed.get() == 1);
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        await(() -> changed.get() == 2);
        assertEquals(131, serverRecords().get(0).getSystolicInt());
        assertEquals(2, serverRecords().size());
    }

    @Test
    public void resetAnswersSuccessOrFailure() {
        BloodPulseActivity activity = measureScreen();
        // The reset icon opens a confirmation dialog, and btn_right confirms it. The last frame
        // sent then carries command 0x07.
        activity.findViewById(R.id.iv_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> toasted(R.string.msg_reset_success));
        assertEquals(0x07, monitor.received().get(monitor.received().size() - 1)[2]);

        // With resetDone false, the monitor answers the reset with a failure and the screen toasts
        // msg_reset_fail.
        monitor.resetDone = false;
        activity.findViewById(R.id.iv_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> toasted(R.string.msg_reset_fail));
    }

    /**
     * Returns the intent that started DfuService, or null if none has been started yet.
     */
    private static Intent dfuStart(BloodPulseActivity activity) {
        return shadowOf(activity).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(DfuService.class.getName())).findFirst().orElse(null);
    }

    @Test
    public void newerFirmwareIsDownloadedAndHandedToTheDfuService() {
        byte[] rom = "firmware 2.1".getBytes();
        // Publishes release 2.1 with these bytes, so the screen sees firmware newer than the
        // monitor's and shows the update icon.
        StandInRunner.SERVER.publish("rom-releases", "2.1", "3", "Faster cuff", false, "mops-2.1.zip", rom);
        BloodPulseActivity activity = measureScreen();
        await(() -> shown(activity, R.id.iv_update));

        activity.findViewById(R.id.iv_update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressBarDialog && dialog.isShowing());
        // The dialog text is lb_firmware_with_wifi formatted with the new version.
        assertEquals(activity.getString(R.string.lb_firmware_with_wifi, "2.1"), text(dialog.getWindow().getDecorView(), R.id.tv_content));
        dialog.findViewById(R.id.btn_right).performClick();
        await(() -> dfuStart(activity) != null);
        assertEquals(MAC, dfuStart(activity).getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The download is saved as rom/2.1.zip in the files directory, with exactly as many bytes
        // as were published.
        File file = new File(dfuStart(activity).getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertEquals(new File(activity.getFilesDir(), "rom/2.1.zip"), file);
        assertEquals(rom.length, file.length());

        // the DFU service reports its progress
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, 41)
                        .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, MAC));
        await(() -> ((ProgressBar) dialog.findViewById(R.id.pb_progress)).getProgress() == 42);
    }

    @Test
    public void resultLevelsAndErrorValues() {
        BloodPulseActivity activity = measureScreen();
        // 165/102 is shown with the abnormal result text.
        monitor.result(165, 102, 80);
        await(() -> value(activity, R.id.mv_systolic).equals("165"));
        assertEquals(activity.getString(R.string.lb_result_abnormal), text(activity, R.id.tv_result_text));

        // A systolic value of 255 is shown as "00" with the error text.
        monitor.result(255, 80, 70);
        await(() -> value(activity, R.id.mv_systolic).equals("00"));
        assertEquals(activity.getString(R.string.lb_result_error), text(activity, R.id.tv_result_text));
        // A result with pulse 0 is followed by one with pulse 71. The pulse view ends at 71, and
        // of the four results only two records reach the server.
        monitor.result(120, 80, 0);
        monitor.result(120, 80, 71);
        await(() -> value(activity, R.id.mv_pulse).equals("71"));
        await(() -> serverRecords().size() == 2);
    }

    @Test
    public void monitorStillBondingIsSetUpOnceBonded() throws Exception {
        // The monitor is still bonding when it is found, so the handshake must wait until the bond
        // completes.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDING);
        TestScheduler clock = Devices.virtualTime();
        Devices.open(".BloodPulse", BloodPulseActivity.class);
        await(monitor::advertise);
        // One second passes on the main looper and on the virtual clock, and the monitor's pending
        // frames are flushed. Then the bond completes and the three handshake frames must follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        monitor.flush();
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        await(() -> monitor.received().size() >= 3);
    }

    @Test
    public void listenerLeavingInItsCallbackLetsTheNextOneHearTheMonitor() {
        measureScreen();
        AtomicInteger heard = new AtomicInteger();
        // The first listener unbinds itself inside its own callback. The second listener must
        // still get the battery frame, exactly once.
        CustomRWServiceUtil.setListener(new CustomRWServiceUtil.CustomRWServiceListener() {
            @Override
            public void onDataChanged(String address, byte[] data) {
                CustomRWServiceUtil.unbind(this);
            }
        });
        CustomRWServiceUtil.setListener((address, data) -> heard.incrementAndGet());
        monitor.battery(60);
        await(() -> heard.get() == 1);
    }
}
