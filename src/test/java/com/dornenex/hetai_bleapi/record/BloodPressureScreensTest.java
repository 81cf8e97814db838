/*
 * Drives the blood pressure history, detail and trend screens under Robolectric, with records
 * first posted to the server through the Records helpers. The history screen loads ten rows per
 * page as the user pulls up, starts over from page one on a pull down, deletes checked rows after
 * a confirming dialog, and shows the server's message when a page fails. The detail and trend
 * screens are opened with records passed in their intents, taken from firstPage, and their views
 * and private chart fields are then read.
 */
package com.dornenex.hetai_bleapi.record;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.TestSupport.Recorder;
import com.dornenex.hetai_bleapi.activity.record.BloodPressureDetailActivity;
import com.dornenex.hetai_bleapi.activity.record.BloodPressureHistoryActivity;
import com.dornenex.hetai_bleapi.activity.record.BloodPressureTrendActivity;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.BloodPressureUtils;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(StandInRunner.class)
public class BloodPressureScreensTest {

    @Test
    public void historyPagesToTheLastPageRefreshesAndOpensTheDetail() {
        // Index 0 is the member the history screen shows unless another is made current.
        String me = Records.signIn().get(0).getId();
        Records.postBloodPressures(me, Records.readings(23));
        BloodPressureHistoryActivity screen = Robolectric.buildActivity(BloodPressureHistoryActivity.class).setup().get();
        // The first page holds ten rows.
        TestSupport.await(() -> Records.rows(screen) == 10);
        ListView list = (ListView) screen.findViewById(R.id.lv_history);
        assertEquals("122/82", Records.text(list.getAdapter().getView(0, null, list), R.id.tv_item_bp));

        Records.pullUp(screen);
        TestSupport.await(() -> Records.rows(screen) == 20);
        Records.pullUp(screen);
        // The third page adds the last 3 of the 23 records.
        TestSupport.await(() -> Records.rows(screen) == 23);
        // past the last page a pull asks for nothing: the load-more state ends at once
        Records.pullUp(screen);
        // isLoading is a private field of the swipe layout, read by reflection; being false right
        // after the pull means no request was left pending.
        assertFalse(ReflectionHelpers.<Boolean>getField(screen.findViewById(R.id.rl_swipe), "isLoading"));
        assertEquals(23, Records.rows(screen));

        Records.postBloodPressures(me, new int[]{170, 105, 90});
        Records.pullDown(screen);
        // Pull down starts over at page 1, so the list falls from 23 rows back to the ten newest,
        // which now begin with 170/105.
        TestSupport.await(() -> Records.rows(screen) == 10 && !((SwipeRefreshLayout) screen.findViewById(R.id.rl_swipe)).isRefreshing());

        // Row 0 is the newest reading; its record goes to the detail screen as the "record" extra.
        list.performItemClick(null, 0, 0);
        assertEquals("170", Records.started(screen, BloodPressureDetailActivity.class).<BloodPressureRecord>getParcelableExtra("record").getSystolic());
    }

    @Test
    public void historyDeletesTheChosenRecordsAfterTheDialog() {
        String me = Records.signIn().get(0).getId();
        Records.postBloodPressures(me, Records.readings(12));
        BloodPressureHistoryActivity screen = Robolectric.buildActivity(BloodPressureHistoryActivity.class).setup().get();
        TestSupport.await(() -> Records.rows(screen) == 10);

        // Edit mode brings up the selection controls, and cb_all checks every loaded row.
        screen.findViewById(R.id.tv_edit).performClick();
        screen.findViewById(R.id.cb_all).performClick();
        screen.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Only the ten loaded rows were checked, so two of the twelve remain.
        TestSupport.await(() -> Records.rows(screen) == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_delete).getVisibility());
        // The server's own list confirms that the deletion went through.
        List<BloodPressureRecord> left = firstPage(me);
        assertEquals(2, left.size());
        assertEquals("101", left.get(0).getSystolic());
    }

    @Test
    public void historyPageThatFailsShowsTheServersMessage() {
        // Index 1 is the member named Mum created by this signIn overload; it is made current so
        // the screen shows its records.
        String mum = Records.signIn("Mum").get(1).getId();
        RelativeMemberManager.getInstance().setCurrentMemberId(mum);
        Records.postBloodPressures(mum, Records.readings(3));
        BloodPressureHistoryActivity screen = Robolectric.buildActivity(BloodPressureHistoryActivity.class).setup().get();
        TestSupport.await(() -> Records.rows(screen) == 3);

        // the member is removed on another phone
        Recorder<ResponseBody> removed = new Recorder<>();
        // The member is deleted through the API while the screen still shows its rows.
        HeathMethods.getInstance().deleteRelative(removed, mum);
        removed.await();
        Records.pullDown(screen);
        TestSupport.await(() -> "Family member not found.".equals(ShadowToast.getTextOfLatestToast()));
        // The refresh indicator stops even though the page failed.
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.rl_swipe)).isRefreshing());
    }

    @Test
    public void historyPageThatFailsIsAskedForAgain() {
        String me = Records.signIn().get(0).getId();
        Records.postBloodPressures(me, Records.readings(12));
        BloodPressureHistoryActivity screen = Robolectric.buildActivity(BloodPressureHistoryActivity.class).setup().get();
        TestSupport.await(() -> Records.rows(screen) == 10);
        // A load-more that fails must not move past the page it asked for, so the next pull still
        // brings the list to all 12.
        Records.pullUpFailing(screen);
        Records.pullUp(screen);
        TestSupport.await(() -> Records.rows(screen) == 12);
    }

    /** The records as the server has them, for the screens that are handed them. */
    private static List<BloodPressureRecord> firstPage(String relativeId) {
        Recorder<Response<List<BloodPressureRecord>>> page = new Recorder<>();
        HeathMethods.getInstance().getBPRecords(page, relativeId, 1);
        return page.await().body();
    }

    @Test
    public void detailShowsTheLevelValuesChartAndConclusion() {
        String me = Records.signIn().get(0).getId();
        Records.postBloodPressures(me, new int[]{150, 80, 72});
        // The detail screen gets its record only through the "record" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BloodPressureDetailActivity.class).putExtra("record", firstPage(me).get(0));
        BloodPressureDetailActivity screen = Robolectric.buildActivity(BloodPressureDetailActivity.class, intent).setup().get();

        TextView level = (TextView) screen.findViewById(R.id.tv_record_level);
        // Diastolic 80 alone is ideal, so the mild level here comes from the systolic 150.
        assertEquals("Mild hypertension", level.getText().toString());
        assertEquals(screen.getResources().getColor(R.color.bp_mild), level.getCurrentTextColor());
        View value = screen.findViewById(R.id.bp_value);
        assertEquals("150", Records.text(value, R.id.tv_systolic_value));
        assertEquals("72", Records.text(value, R.id.tv_pulse_value));
        // the level texts come from data.zip's BP_Results.json, unpacked at start
        String conclusion = BloodPressureUtils.getLevelDesc("MILD_HTN");
        // The expected text is read through getLevelDesc itself, and it must be non-empty so that
        // the match below proves something.
        assertFalse(conclusion.isEmpty());
        assertEquals(conclusion, Records.text(screen.getWindow().getDecorView(), R.id.tv_result_analysis));

        // diastolic 80 is the top of the ideal column, the fourth of ten 30dp columns: the heart sits over its middle
        View heart = screen.findViewById(R.id.bp_cv).findViewById(R.id.iv_indicator);
        float dp = screen.getResources().getDisplayMetrics().density;
        int left = ((RelativeLayout.LayoutParams) heart.getLayoutParams()).leftMargin;
        // Column i spans i times 30dp to (i plus 1) times 30dp, so the fourth (i = 3) has its
        // middle at 3.5 times 30dp in pixels; the heart's centre, its left margin plus half its
        // width, must land there within one pixel.
        assertEquals(3.5 * 30 * dp, left + heart.getMeasuredWidth() / 2.0, 1);
    }

    @Test
    public void trendSummarisesTheNewestSeven() {
        String me = Records.signIn().get(0).getId();
        // oldest first; the oldest (200/130) is the eighth newest and is left out
        Records.postBloodPressures(me, new int[]{200, 130, 99}, new int[]{118, 76, 60}, new int[]{128, 84, 60},
                new int[]{138, 88, 60}, new int[]{142, 86, 60}, new int[]{120, 92, 60}, new int[]{130, 80, 60}, new int[]{110, 70, 60});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BloodPressureTrendActivity.class)
                .putParcelableArrayListExtra("records", new ArrayList<>(firstPage(me)));
        BloodPressureTrendActivity screen = Robolectric.buildActivity(BloodPressureTrendActivity.class, intent).setup().get();

        // lines is a private chart field read by reflection; its first array is the systolic line,
        // in order from oldest to newest.
        List<int[]> lines = ReflectionHelpers.getField(screen.findViewById(R.id.ccv_blood_pressure), "lines");
        assertArrayEquals(new int[]{118, 128, 138, 142, 120, 130, 110}, lines.get(0));
        // high normal 138/88 counts as normal, mild 142/86 and 120/92 as abnormal
        assertEquals("5", value(screen, R.id.vsv_normal));
        assertEquals("2", value(screen, R.id.vsv_abnormal));
        // The systolic peak 142 and the diastolic peak 92 come from different readings.
        assertEquals("142", value(screen, R.id.vsv_systolic));
        assertEquals("92", value(screen, R.id.vsv_diastolic));
        // The means drop the fraction: 886 / 7 = 126.57 shows as 126, and 576 / 7 = 82.29 shows as
        // 82.
        assertEquals("126/82", value(screen, R.id.vsv_mean));
        assertEquals(View.GONE, screen.findViewById(R.id.vsv_mean).findViewById(R.id.tv_vsv_flag).getVisibility());
        assertEquals("44", value(screen, R.id.vsv_pulse_mean));
    }

    /**
     * Reads the value text of one summary widget by its id.
     */
    private static String value(BloodPressureTrendActivity screen, int id) {
        return Records.text(screen.findViewById(id), R.id.tv_vsv_value);
    }
}
