/*
 * Drives BodyFatActivity against a BodyFatScale object and the local server. Each test opens the
 * weighing screen, waits for the two init frames, sends weighings and checks the weight text,
 * comparison line, detail rows and saved records. Detail rows are read through the list adapter,
 * with row 1 as body fat and row 3 as BMI. The virtual clock from setUp drives the scale's
 * two-second pause between accepted weighings.
 */
package com.dornenex.hetai_bleapi.device;

import android.widget.ListView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.device.BodyFatActivity;
import com.dornenex.hetai_bleapi.device.standin.BodyFatScale;
import com.dornenex.hetai_bleapi.network.entity.BodyFatRecord;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.wigdet.user.NormalDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;
import rx.schedulers.TestScheduler;

import static com.dornenex.hetai_bleapi.device.Devices.await;
import static com.dornenex.hetai_bleapi.device.Devices.shown;
import static com.dornenex.hetai_bleapi.device.Devices.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
public class BodyFatActivityTest {

    private BodyFatScale scale;
    private TestScheduler clock;

    @Before
    public void setUp() {
        // The scale's two-second pause runs on a clock that close() drops, so no pause of an
        // earlier test ends during this one.
        clock = Devices.virtualTime();
        Devices.signedIn();
        // The tests never check this address; it only needs to differ from the monitor's.
        scale = new BodyFatScale("D0:39:72:B4:00:02");
    }

    @After
    public void tearDown() {
        Devices.close();
    }

    /**
     * Returns once the scale has received exactly two frames and the Bluetooth icon is shown.
     */
    private BodyFatActivity weighingScreen() {
        BodyFatActivity activity = Devices.open(".BodyFat", BodyFatActivity.class);
        Devices.found(scale);
        await(() -> scale.received().size() == 2 && shown(activity, R.id.iv_ble));
        return activity;
    }

    /**
     * Builds the row view at the given position through the adapter and returns its number text.
     */
    private static String row(BodyFatActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_detail);
        return text(list.getAdapter().getView(position, null, list), R.id.tv_item_num);
    }

    /**
     * Reads up to 10 of the current member's records from page 1, blocking until the server
     * answers.
     */
    private static List<BodyFatRecord> serverRecords() {
        TestSupport.Recorder<Response<List<BodyFatRecord>>> records = new TestSupport.Recorder<>();
        HeathMethods.getInstance().getBodyFatRecords(records, RelativeMemberManager.getInstance().getCurrentMemberId(), 1, 10);
        return records.await().body();
    }

    /** The current member's 72.0 kg record of yesterday. */
    private static void weighedYesterday() {
        BodyFatRecord yesterday = new BodyFatRecord();
        yesterday.setWeight("72.0");
        // updated_at is in epoch seconds, so subtracting 86400 dates the record one day back.
        yesterday.setUpdated_at(System.currentTimeMillis() / 1000 - 86400);
        TestSupport.Recorder<BodyFatRecord> added = new TestSupport.Recorder<>();
        HeathMethods.getInstance().addBodyFatRecords(added, RelativeMemberManager.getInstance().getCurrentMemberId(), yesterday);
        added.await();
    }

    @Test
    public void weighingIsShownComparedAndSynced() {
        weighedYesterday();

        BodyFatActivity activity = weighingScreen();
        // Both handshake frames are this same 11-byte init frame.
        byte[] init = {(byte) 0xFD, 0x37, 0, 0x01, 0, 0, 0, 0, 0, 0, (byte) 0xCB};
        assertArrayEquals(init, scale.received().get(0));
        assertArrayEquals(init, scale.received().get(1));

        // 70.46 kg is shown rounded to 70.5kg, 1.5 kg lighter than yesterday's 72.0. BMI 70.5 /
        // 1.75² = 23.02 is shown as "23.0", using the default height of 175.
        scale.weigh(70.46, 520);
        await(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("70.5kg", text(activity, R.id.tv_weight_num));
        assertEquals("标准", text(activity, R.id.tv_weight_state));
        assertEquals("对比上次，减轻1.5kg", text(activity, R.id.tv_compared));
        assertEquals(7, ((ListView) activity.findViewById(R.id.lv_detail)).getAdapter().getCount());
        assertEquals("23.0", row(activity, 3));

        // btn_right in the NormalDialog saves the weighing, so the server then holds yesterday's
        // record and the new one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> serverRecords().size() == 2);
        BodyFatRecord saved = serverRecords().get(0);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("70.5", saved.getWeight());
        // The body fat row shows the saved fat value with a percent sign.
        assertEquals(saved.getFatFloat() + "%", row(activity, 1));
        assertTrue(saved.getFatFloat() > 0);
    }

    @Test
    public void switchingMemberWeighsForThem() {
        TestSupport.Recorder<RelativeMemberEntity> child = new TestSupport.Recorder<>();
        // The relative is created on the server and then added to the local manager so the screen
        // can offer it.
        HeathMethods.getInstance().addRelative(child, "Kid", 0, "2010-06-01", 160, 0, null);
        RelativeMemberManager.getInstance().updateRelative(child.await());
        weighedYesterday();
        BodyFatActivity activity = weighingScreen();
        // The default member stays current, and the screen shows their last record, 72.0kg.
        await(() -> text(activity, R.id.tv_weight_num).equals("72.0kg"));
        assertFalse(text(activity, R.id.tv_main).equals("Kid"));

        activity.findViewById(R.id.iv_open).performClick();
        // Choosing the first avatar makes Kid current and resets the weight to 0.0kg.
        activity.findViewById(R.id.civ_avatar_1).performClick();
        await(() -> text(activity, R.id.tv_main).equals("Kid") && text(activity, R.id.tv_weight_num).equals("0.0kg"));
        scale.weigh(70.46, 520);
        await(() -> text(activity, R.id.tv_weight_num).equals("70.5kg"));
        // Kid's height is 160, so BMI 70.5 / 1.6² = 27.54 is shown as "27.5".
        assertEquals("27.5", row(activity, 3));
        // Kid has no earlier record to compare with
        assertFalse(shown(activity, R.id.tv_compared));
    }

    @Test
    public void withoutImpedanceOnlyWeightAndBmiAreShown() {
        BodyFatActivity activity = weighingScreen();
        // With impedance 0, BMI is still shown but body fat is 0.0%, in line with the calculator
        // returning code 1.
        scale.weigh(70.46, 0);
        await(() -> text(activity, R.id.tv_weight_num).equals("70.5kg"));
        assertEquals("23.0", row(activity, 3));
        assertEquals("0.0%", row(activity, 1));
    }

    @Test
    public void secondFrameWithinTwoSecondsIsIgnored() throws Exception {
        BodyFatActivity activity = weighingScreen();
        scale.weigh(70.46, 520);
        await(() -> text(activity, R.id.tv_weight_num).equals("70.5kg"));
        scale.weigh(80.0, 520);
        // The flush and an immediate await make the scale deliver the 80.0 frame before the check.
        // It must not replace 70.5kg.
        scale.flush();
        await(() -> true);
        assertEquals("70.5kg", text(activity, R.id.tv_weight_num));

        // Two virtual seconds end the pause, so the next weighing is shown.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        scale.weigh(80.0, 520);
        await(() -> text(activity, R.id.tv_weight_num).equals("80.0kg"));
    }
}
