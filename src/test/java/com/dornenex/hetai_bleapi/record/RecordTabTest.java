/*
 * Hosts RecordFragment in a bare FragmentActivity and checks what its body-fat and blood-pressure
 * pages load for the current member. Each test posts records, calls showTab, and polls with
 * TestSupport.await because loading is asynchronous. Chart contents are read from private fields
 * through ReflectionHelpers. The host, root view and child pages are shared fields set by showTab.
 * closeTab tears the host down after every test.
 */
package com.dornenex.hetai_bleapi.record;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.record.BloodPressureDetailActivity;
import com.dornenex.hetai_bleapi.activity.record.BloodPressureHistoryActivity;
import com.dornenex.hetai_bleapi.activity.record.BloodPressureTrendActivity;
import com.dornenex.hetai_bleapi.activity.record.BodyFatHistoryActivity;
import com.dornenex.hetai_bleapi.fragment.RecordFragment;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.wigdet.ChartView;
import com.dornenex.hetai_bleapi.wigdet.CurveChartView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class RecordTabTest {

    /**
     * Kept so that tests can pause and resume the host and closeTab can destroy it.
     */
    private ActivityController<FragmentActivity> host;
    private View view;
    private List<Fragment> pages;

    /** The record tab as HomeActivity hosts it: a fragment of a started activity; pages are body fat, blood pressure. */
    private void showTab() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        RecordFragment fragment = new RecordFragment();
        // commitNow plus idling the main looper makes the fragment's view and its child pages
        // exist before they are read below.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        view = fragment.getView();
        pages = fragment.getChildFragmentManager().getFragments();
    }

    private View page(int position, int id) {
        // Only valid after showTab. Index 0 is the body-fat page and 1 the blood-pressure page.
        return pages.get(position).getView().findViewById(id);
    }

    /** LocalBroadcastManager outlives the test: a tab left resumed would hear the next test's broadcasts. */
    @After
    public void closeTab() {
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    private String text(int id) {
        return Records.text(view, id);
    }

    /**
     * Polls because the records arrive through asynchronous callbacks.
     */
    private void awaitText(final int id, final String expected) {
        TestSupport.await(() -> expected.equals(text(id)));
    }

    @Test
    public void showsMembersLoadsBothListsAndSwitchesMember() {
        // The list comes back as the account holder, then Mum, then Dad; the holder is shown
        // first.
        List<RelativeMemberEntity> members = Records.signIn("Mum", "Dad");
        // The holder's latest reading (today) is 135/88, and it is the one the card shows.
        Records.postBloodPressures(members.get(0).getId(), new int[]{118, 76, 70}, new int[]{135, 88, 72});
        Records.postBloodPressures(members.get(1).getId(), new int[]{150, 95, 80});
        showTab();

        awaitText(R.id.tv_pressure_value, "135/88");
        assertEquals(members.get(0).getName(), text(R.id.tv_main_name));
        assertEquals("Mum", text(R.id.tv_name_2));
        assertEquals(View.VISIBLE, view.findViewById(R.id.civ_avatar_3).getVisibility());
        // Three members fill avatars 1 to 3, so avatar 4 stays hidden.
        assertEquals(View.GONE, view.findViewById(R.id.civ_avatar_4).getVisibility());
        assertEquals("Body fat", ((ViewPager) view.findViewById(R.id.vp)).getAdapter().getPageTitle(0).toString());

        // iv_open shows the member row. Avatar 2 is Mum, so the card reloads with Mum's only
        // reading, 150/95, and she becomes the current member.
        view.findViewById(R.id.iv_open).performClick();
        view.findViewById(R.id.civ_avatar_2).performClick();
        awaitText(R.id.tv_pressure_value, "150/95");
        assertEquals("Mum", text(R.id.tv_main_name));
        assertEquals(members.get(1).getId(), RelativeMemberManager.getInstance().getCurrentMemberId());
    }

    @Test
    public void reloadsOnRecordChangedAndOnResume() {
        String me = Records.signIn().get(0).getId();
        showTab();

        Records.postBloodPressures(me, new int[]{121, 79, 66});
        // The record-changed broadcast alone makes the tab reload.
        LocalBroadcastManager.getInstance(host.get()).sendBroadcast(new Intent("com.zennotec.health.record_changed"));
        awaitText(R.id.tv_pressure_value, "121/79");

        // The readings are posted while the host is paused. Resuming reloads the tab and shows the
        // newer one, 141/91.
        host.pause();
        Records.postBloodPressures(me, new int[]{122, 81, 66}, new int[]{141, 91, 66});
        host.resume();
        awaitText(R.id.tv_pressure_value, "141/91");
    }

    @Test
    public void bloodPressureCardShowsLastReadingSevenPointsAndOpensScreens() {
        String me = Records.signIn().get(0).getId();
        // Nine readings, where reading i is (100+i)/(60+i) with pulse 70−i. The last, i = 8, gives
        // 108/68 and pulse 62.
        Records.postBloodPressures(me, Records.readings(9));
        showTab();
        awaitText(R.id.tv_pressure_value, "108/68");
        assertEquals("62", text(R.id.tv_pulse_value));
        // Readings are posted at 08:30, and the last one is today's.
        assertTrue(text(R.id.tv_last_time).endsWith(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()) + " 08:30"));
        CurveChartView pressure = (CurveChartView) view.findViewById(R.id.ccv_blood_pressure);
        String[] labels = ReflectionHelpers.getField(pressure, "labels");
        List<int[]> lines = ReflectionHelpers.getField(pressure, "lines");
        // The chart keeps the last 7 of the 9 readings (i = 2..8), with today in slot 6.
        assertEquals(new SimpleDateFormat("MM/dd").format(new Date()), labels[6]);
        // Systolic and diastolic for i = 2..8 are 102..108 and 62..68.
        assertArrayEquals(new int[]{102, 103, 104, 105, 106, 107, 108}, lines.get(0));
        assertArrayEquals(new int[]{62, 63, 64, 65, 66, 67, 68}, lines.get(1));
        List<int[]> pulse = ReflectionHelpers.getField(view.findViewById(R.id.ccv_blood_pulse), "lines");
        // Pulse 70−i for i = 2..8 gives 68 down to 62.
        assertArrayEquals(new int[]{68, 67, 66, 65, 64, 63, 62}, pulse.get(0));

        view.findViewById(R.id.btn_detail).performClick();
        Intent detail = Records.started(host.get(), BloodPressureDetailActivity.class);
        // The detail screen gets the latest reading as a Parcelable.
        assertEquals("108", detail.<BloodPressureRecord>getParcelableExtra("record").getSystolic());
        page(1, R.id.btn_record_list).performClick();
        Records.started(host.get(), BloodPressureHistoryActivity.class);
        pressure.performClick();
        // A tap on the pressure chart passes all 9 readings to the trend screen, not only the 7
        // charted.
        assertEquals(9, Records.started(host.get(), BloodPressureTrendActivity.class).getParcelableArrayListExtra("records").size());
    }

    @Test
    public void bodyFatCardChartsTheLastRecordsAndOpensTheHistory() {
        String me = Records.signIn().get(0).getId();
        showTab();
        // With no body-fat records, the history button only shows a toast.
        page(0, R.id.btn_record_list).performClick();
        assertEquals("No records yet", ShadowToast.getTextOfLatestToast());

        Records.postBodyFats(me, "71.5", "70.25");
        // A pause and resume makes the tab reload and pick up the records posted meanwhile.
        host.pause().resume();
        ChartView weight = (ChartView) view.findViewById(R.id.chartview1);
        // yString is keyed by slot index as a string, with the newest record at "9". 70.25 is
        // shown with one decimal as "70.3".
        TestSupport.await(() -> "70.3".equals(ReflectionHelpers.<Map<String, String>>getField(weight, "yString").get("9")));
        Map<String, String> weights = ReflectionHelpers.getField(weight, "yString");
        List<String> days = ReflectionHelpers.getField(weight, "xString");
        assertEquals("71.5", weights.get("8"));
        // Yesterday's 71.5 sits in slot 8, and an empty slot holds "0.0".
        assertEquals("0.0", weights.get("7"));
        assertEquals(new SimpleDateFormat("MM/dd").format(new Date(System.currentTimeMillis() - 86400000L)), days.get(8));
        // chartview3 charts fat, posted as 20.5.
        assertEquals("20.5", ReflectionHelpers.<Map<String, String>>getField(view.findViewById(R.id.chartview3), "yString").get("9"));

        page(0, R.id.btn_record_list).performClick();
        Records.started(host.get(), BodyFatHistoryActivity.class);
    }

    @Test
    public void bodyFatChartsShowTheNewestOfMoreThanTenRecords() {
        String me = Records.signIn().get(0).getId();
        Records.postBodyFats(me, "70.0", "70.1", "70.2", "70.3", "70.4", "70.5", "70.6", "70.7", "70.8", "70.9", "71.0", "71.1");
        showTab();
        ChartView weight = (ChartView) view.findViewById(R.id.chartview1);
        // With twelve records the keys run up to "11", one past the ten slots filled in the test
        // above.
        TestSupport.await(() -> "71.1".equals(ReflectionHelpers.<Map<String, String>>getField(weight, "yString").get("11")));
        int interval = ReflectionHelpers.getField(weight, "interval");
        int scrollOffset = ReflectionHelpers.getField(weight, "scrollOffset");
        // ChartView places point i at interval / 2 + i * interval, less the scroll
        assertTrue(interval / 2f + 11 * interval - scrollOffset < weight.getWidth());
    }
}
