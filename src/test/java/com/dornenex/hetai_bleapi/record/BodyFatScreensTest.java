/*
 * Drives the body-fat history and detail screens under Robolectric, using records posted through
 * HeathMethods for an account that each test signs in itself. The history tests wait for the first
 * page of 10 rows and pull up for the rest. They then check which records the detail intent
 * carries and that a confirmed delete reaches the server. The detail tests build the intent from
 * JSON-serialised records and check the derived labels, the glossary popup, the per-member bone
 * gate and the share intent.
 */
package com.dornenex.hetai_bleapi.record;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.TestSupport.Recorder;
import com.dornenex.hetai_bleapi.activity.device.BodyFatShareActivity;
import com.dornenex.hetai_bleapi.activity.record.BodyFatDetailActivity;
import com.dornenex.hetai_bleapi.activity.record.BodyFatHistoryActivity;
import com.dornenex.hetai_bleapi.network.entity.BodyFatRecord;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.zennotec.usercenter.sdk.tools.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class BodyFatScreensTest {

    /**
     * Blocks on the Recorder until the callback answers and returns page 1 of up to 20 records. No
     * test posts more than 12, so this is every record of the relative; callers treat index 0 as
     * the newest.
     */
    private static List<BodyFatRecord> firstPage(String relativeId) {
        Recorder<Response<List<BodyFatRecord>>> page = new Recorder<>();
        HeathMethods.getInstance().getBodyFatRecords(page, relativeId, 1, 20);
        return page.await().body();
    }

    @Test
    public void historyPagesDeletesTheChosenAndOpensTheDetailWithThePreviousRecord() {
        // The first member that signIn returns is the account's own, and its id is the relativeId
        // used for posting.
        String me = Records.signIn().get(0).getId();
        // Twelve records are posted one a day, so today's "71" is the newest and "60" is the
        // oldest.
        Records.postBodyFats(me, "60", "61", "62", "63", "64", "65", "66", "67", "68", "69", "70", "71");
        BodyFatHistoryActivity screen = Robolectric.buildActivity(BodyFatHistoryActivity.class).setup().get();
        // rows() leaves out the footer, so 10 is exactly the first page.
        TestSupport.await(() -> Records.rows(screen) == 10);
        ListView list = (ListView) screen.findViewById(R.id.lv_history);
        // Pulling up asks for the next page, which holds the remaining 2 records.
        Records.pullUp(screen);
        TestSupport.await(() -> Records.rows(screen) == 12);

        // Row 0 is the newest record. The detail gets it as "record" and the record from the day
        // before as "record_l", which it compares against.
        list.performItemClick(null, 0, 0);
        Intent detail = Records.started(screen, BodyFatDetailActivity.class);
        assertEquals("71", JsonUtils.jsonToBean(detail.getStringExtra("record"), BodyFatRecord.class).getWeight());
        assertEquals("70", JsonUtils.jsonToBean(detail.getStringExtra("record_l"), BodyFatRecord.class).getWeight());
        // Row 11 is the oldest record, so there is nothing earlier to send and "record_l" is
        // absent.
        list.performItemClick(null, 11, 11);
        assertNull(shadowOf(screen).getNextStartedActivity().getStringExtra("record_l"));

        // Edit mode shows the check boxes. Row 1 ("70") is checked, deleted, and the dialog's
        // right button confirms it.
        screen.findViewById(R.id.tv_edit).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_check).performClick();
        screen.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // After the delete the list holds 10 rows again rather than the 11 left on the server, so
        // it is reloaded from its first page.
        TestSupport.await(() -> Records.rows(screen) == 10);
        List<BodyFatRecord> left = firstPage(me);
        assertEquals(11, left.size());
        for (BodyFatRecord record : left) {
            assertFalse("70".equals(record.getWeight()));
        }
    }

    /**
     * pullUpFailing makes one page request fail and then signs the same account back in. A second
     * pull up must still reach 12 rows, so the failed page is requested again.
     */
    @Test
    public void historyPageThatFailsIsAskedForAgain() {
        String me = Records.signIn().get(0).getId();
        Records.postBodyFats(me, "60", "61", "62", "63", "64", "65", "66", "67", "68", "69", "70", "71");
        BodyFatHistoryActivity screen = Robolectric.buildActivity(BodyFatHistoryActivity.class).setup().get();
        TestSupport.await(() -> Records.rows(screen) == 10);
        Records.pullUpFailing(screen);
        Records.pullUp(screen);
        TestSupport.await(() -> Records.rows(screen) == 12);
    }

    @Test
    public void detailShowsWeightStateChangeRowsGlossaryAndShares() {
        String me = Records.signIn().get(0).getId();
        // With records posted yesterday and today, firstPage returns the 68.2 kg record at index 0
        // and the 70.0 kg record at index 1.
        Records.postBodyFats(me, "70.0", "68.2");
        List<BodyFatRecord> records = firstPage(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BodyFatDetailActivity.class)
                .putExtra("record", JsonUtils.objectToJson(records.get(0)))
                .putExtra("record_l", JsonUtils.objectToJson(records.get(1)));
        BodyFatDetailActivity screen = Robolectric.buildActivity(BodyFatDetailActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();

        assertEquals("68.2kg", Records.text(root, R.id.tv_weight_num));
        // 175 cm: standard from 56.7 kg (BMI 18.5) to 73.5 kg (BMI 24)
        assertEquals("标准", Records.text(root, R.id.tv_weight_state));
        // The change is taken from "record_l": 70.0 − 68.2 = 1.8 kg, shown as a loss.
        assertEquals("对比上次，减轻1.8kg", Records.text(root, R.id.tv_compared));
        ListView rows = (ListView) screen.findViewById(R.id.lv_detail);
        // Seven measurement rows; row 1 shows the posted fat of 20.5 %.
        assertEquals(7, rows.getAdapter().getCount());
        View fat = rows.getAdapter().getView(1, null, rows);
        assertEquals("20.5%", Records.text(fat, R.id.tv_item_num));
        assertEquals("微胖", Records.text(fat, R.id.tv_item_state));

        // The info icon opens a popup whose ll_nouns container gets filled with glossary entries.
        screen.findViewById(R.id.iv_info).performClick();
        PopupWindow glossary = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(glossary.isShowing());
        assertTrue(((ViewGroup) glossary.getContentView().findViewById(R.id.ll_nouns)).getChildCount() > 0);

        screen.findViewById(R.id.iv_share).performClick();
        Intent share = Records.started(screen, BodyFatShareActivity.class);
        // The share screen receives the previous weight as a float and the current record as JSON.
        assertEquals(70.0f, share.getFloatExtra("last_weight", 0), 0.001);
        assertEquals("68.2", JsonUtils.jsonToBean(share.getStringExtra("record"), BodyFatRecord.class).getWeight());
    }

    @Test
    public void boneRowOfAWomanUnder60KgRatesByTheGatesItShows() {
        // A member named "Ann" is added; family.get(1) is that member and becomes current, so the
        // bone gates use that member's profile.
        List<RelativeMemberEntity> family = Records.signIn("Ann");
        RelativeMemberManager.getInstance().setCurrentMemberId(family.get(1).getId());
        // A record built locally with only weight and bone mass, and no "record_l".
        BodyFatRecord record = new BodyFatRecord();
        record.setWeight("50");
        record.setBone_mass("2.6");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BodyFatDetailActivity.class)
                .putExtra("record", JsonUtils.objectToJson(record));
        BodyFatDetailActivity screen = Robolectric.buildActivity(BodyFatDetailActivity.class, intent).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.lv_detail);
        View bone = rows.getAdapter().getView(2, null, rows);
        // Row 2 is bone mass. For this member and 50 kg the row shows a 2.5 kg gate, and 2.6 kg,
        // being above it, gets the top state.
        assertEquals("2.5kg", Records.text(bone, R.id.ll_item_num_sec));
        assertEquals("优", Records.text(bone, R.id.tv_item_state));
    }
}
