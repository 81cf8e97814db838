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
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.activity.record.BloodPressureTrendActivity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class BloodPressureScreensTest {

    private static int[][] readings(int count) {
        int[][] readings = new int[count][];
        for (int i = 0; i < count; i++) {
            readings[i] = new int[]{100 + i, 60 + i, 70};
        }
        return readings;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void historyPagesToTheLastPageRefreshesAndOpensTheDetail() {
        String me = Records.signIn().get(0).getId();
        Records.postBloodPressures(me, readings(23));
        BloodPressureHistoryActivity screen = Robolectric.buildActivity(BloodPressureHistoryActivity.class).setup().get();
        TestSupport.await(() -> Records.rows(screen) == 10);
        ListView list = (ListView) screen.findViewById(R.id.lv_history);
        assertEquals("122/82", text(list.getAdapter().getView(0, null, list), R.id.tv_item_bp));

        Records.pullUp(screen);
        TestSupport.await(() -> Records.rows(screen) == 20);
        Records.pullUp(screen);
        TestSupport.await(() -> Records.rows(screen) == 23);
        Records.pullUp(screen);
        TestSupport.await(() -> true);
        assertEquals(23, Records.rows(screen));

        Records.postBloodPressures(me, new int[]{170, 105, 90});
        Records.pullDown(screen);
        TestSupport.await(() -> Records.rows(screen) == 10 && !((SwipeRefreshLayout) screen.findViewById(R.id.rl_swipe)).isRefreshing());

        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(BloodPressureDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("170", detail.<BloodPressureRecord>getParcelableExtra("record").getSystolic());
    }

    @Test
    public void historyDeletesTheChosenRecordsAfterTheDialog() {
        String me = Records.signIn().get(0).getId();
        Records.postBloodPressures(me, readings(12));
        BloodPressureHistoryActivity screen = Robolectric.buildActivity(BloodPressureHistoryActivity.class).setup().get();
        TestSupport.await(() -> Records.rows(screen) == 10);

        screen.findViewById(R.id.tv_edit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_delete).getVisibility());
        screen.findViewById(R.id.cb_all).performClick();
        screen.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        TestSupport.await(() -> Records.rows(screen) == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_delete).getVisibility());
        List<BloodPressureRecord> left = firstPage(me);
        assertEquals(2, left.size());
        assertEquals("101", left.get(0).getSystolic());
    }

    @Test
    public void historyPageThatFailsShowsTheServersMessage() {
        String mum = Records.signIn("Mum").get(1).getId();
        RelativeMemberManager.getInstance().setCurrentMemberId(mum);
        Records.postBloodPressures(mum, readings(3));
        BloodPressureHistoryActivity screen = Robolectric.buildActivity(BloodPressureHistoryActivity.class).setup().get();
        TestSupport.await(() -> Records.rows(screen) == 3);

        // the member is removed on another phone
        Recorder<ResponseBody> removed = new Recorder<>();
        HeathMethods.getInstance().deleteRelative(removed, mum);
        removed.await();
        Records.pullDown(screen);
        TestSupport.await(() -> "Family member not found.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The records as the server has them, for the screens that are handed them. */
    private static List<BloodPressureRecord> firstPage(String relativeId) {
        Recorder<Response<List<BloodPressureRecord>>> page = new Recorder<>();
        HeathMethods.getInstance().getBPRecords(page, relativeId, 1);
        return page.await().body();
    }

    @Test
    public void detailShowsTheLevelValuesChartAndConclusion() throws Exception {
        String me = Records.signIn().get(0).getId();
        Records.postBloodPressures(me, new int[]{150, 80, 72});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BloodPressureDetailActivity.class).putExtra("record", firstPage(me).get(0));
        BloodPressureDetailActivity screen = Robolectric.buildActivity(BloodPressureDetailActivity.class, intent).setup().get();

        TextView level = (TextView) screen.findViewById(R.id.tv_record_level);
        assertEquals("Mild hypertension", level.getText().toString());
        assertEquals(screen.getResources().getColor(R.color.bp_mild), level.getCurrentTextColor());
        View value = screen.findViewById(R.id.bp_value);
        assertEquals("150", text(value, R.id.tv_systolic_value));
        assertEquals("72", text(value, R.id.tv_pulse_value));
        File results = new File(screen.getFilesDir(), "data/1/data/BP_Results.json");
        String conclusion = new JSONObject(new String(Files.readAllBytes(results.toPath()), "UTF-8")).getString("MILD_HTN");
        assertEquals(conclusion, text(screen.getWindow().getDecorView(), R.id.tv_result_analysis));

        // diastolic 80 is the top of the ideal column, the fourth of ten 30dp columns: the heart sits over its middle
        View heart = screen.findViewById(R.id.bp_cv).findViewById(R.id.iv_indicator);
        float dp = screen.getResources().getDisplayMetrics().density;
        int left = ((RelativeLayout.LayoutParams) heart.getLayoutParams()).leftMargin;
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

        List<int[]> lines = ReflectionHelpers.getField(screen.findViewById(R.id.ccv_blood_pressure), "lines");
        assertArrayEquals(new int[]{118, 128, 138, 142, 120, 130, 110}, lines.get(0));
        // high normal 138/88 counts as normal, mild 142/86 and 120/92 as abnormal
        assertEquals("5", value(screen, R.id.vsv_normal));
        assertEquals("2", value(screen, R.id.vsv_abnormal));
        assertEquals("142", value(screen, R.id.vsv_systolic));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vsv_systolic).findViewById(R.id.tv_vsv_flag).getVisibility());
        assertEquals("92", value(screen, R.id.vsv_diastolic));
        assertEquals("126/82", value(screen, R.id.vsv_mean));
        assertEquals(View.GONE, screen.findViewById(R.id.vsv_mean).findViewById(R.id.tv_vsv_flag).getVisibility());
        assertEquals("44", value(screen, R.id.vsv_pulse_mean));
    }

    private static String value(BloodPressureTrendActivity screen, int id) {
        return text(screen.findViewById(id), R.id.tv_vsv_value);
    }
}
