/*
 * Exercises HeathMethods as a signed-in user against the server from StandInRunner: a relative is
 * added, then blood pressure and body-fat records are posted, read back page by page and deleted
 * by the ids the server returned. Paged reads return a retrofit Response so that assertPage can
 * check the pagination headers, and both tests find the newest record first. logOut signs out
 * after each test.
 */
package com.dornenex.hetai_bleapi.network;

import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.TestSupport.Recorder;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.network.entity.BodyFatRecord;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The health API through HeathMethods against the stand-in, as a signed-in user. */
@RunWith(StandInRunner.class)
public class HealthApiTest {

    private final HeathMethods api = HeathMethods.getInstance();

    @After
    public void logOut() {
        TestSupport.signOut();
    }

    /**
     * Compares the current-page and page-count headers, both as strings.
     */
    private static void assertPage(Response<?> page, String current, String count) {
        assertEquals(current, page.headers().get("X-Pagination-Current-Page"));
        assertEquals(count, page.headers().get("X-Pagination-Page-Count"));
    }

    @Test
    public void addARelativeThenPostPageAndDeleteBloodPressures() {
        TestSupport.signIn();
        Recorder<RelativeMemberEntity> added = new Recorder<>();
        api.addRelative(added, "Ann", 0, "1990-05-01", 165, 1, null);
        String ann = added.await().getId();
        Recorder<List<RelativeMemberEntity>> relatives = new Recorder<>();
        api.getRelatives(relatives);
        // Index 1, because the account's first member stays at index 0.
        assertEquals("Ann", relatives.await().get(1).getName());

        List<BloodPressureRecord> records = new ArrayList<>();
        // Eleven readings one minute apart with systolic 120 to 130, enough to fill one page of
        // ten and spill one onto a second.
        for (int i = 0; i < 11; i++) {
            records.add(new BloodPressureRecord("dev1", "" + i, "" + (120 + i), "80", "70", String.format("2026-03-01 08:%02d:00", i), "0"));
        }
        Recorder<List<BloodPressureRecord>> posted = new Recorder<>();
        api.addBPRecords(posted, ann, records);
        // The ids come from the server's reply to the post and are used for the delete below.
        List<String> ids = new ArrayList<>();
        for (BloodPressureRecord record : posted.await()) {
            ids.add(record.getId());
        }
        Recorder<Response<List<BloodPressureRecord>>> page = new Recorder<>();
        api.getBPRecords(page, ann, 1);
        // With 11 records at ten per page there are 2 pages; page 1 starts with the newest, i = 10
        // at systolic 130.
        assertPage(page.await(), "1", "2");
        assertEquals(10, page.value.get().body().size());
        assertEquals("130", page.value.get().body().get(0).getSystolic());
        page = new Recorder<>();
        api.getBPRecords(page, ann, 2);
        assertPage(page.await(), "2", "2");
        // Page 2 holds only the oldest reading, i = 0 at 120.
        assertEquals("120", page.value.get().body().get(0).getSystolic());

        Recorder<ResponseBody> deleted = new Recorder<>();
        api.deleteBPRecords(deleted, ann, ids);
        deleted.await();
        page = new Recorder<>();
        api.getBPRecords(page, ann, 1);
        // Deleting by every posted id empties the member's records.
        assertTrue(page.await().body().isEmpty());
    }

    @Test
    public void postPageAndDeleteBodyFatRecords() {
        TestSupport.signIn();
        Recorder<List<RelativeMemberEntity>> relatives = new Recorder<>();
        api.getRelatives(relatives);
        // Records go to the member at index 0.
        String me = relatives.await().get(0).getId();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            BodyFatRecord record = new BodyFatRecord();
            // Weights 70.5, 71.5 and 72.5, with update times 60 seconds apart, so the last posted
            // is the newest.
            record.setWeight("7" + i + ".5");
            record.setFat("21.3");
            record.setUpdated_at(1770000000L + i * 60);
            Recorder<BodyFatRecord> posted = new Recorder<>();
            api.addBodyFatRecords(posted, me, record);
            ids.add(posted.await().getId());
        }
        Recorder<Response<List<BodyFatRecord>>> page = new Recorder<>();
        // At two per page, three records make two pages, with the newest (72.5) first.
        api.getBodyFatRecords(page, me, 1, 2);
        assertPage(page.await(), "1", "2");
        assertEquals("72.5", page.value.get().body().get(0).getWeight());
        page = new Recorder<>();
        api.getBodyFatRecords(page, me, 2, 2);
        assertPage(page.await(), "2", "2");
        // The oldest record, posted first, is alone on page 2.
        assertEquals(ids.get(0), page.value.get().body().get(0).getId());

        Recorder<ResponseBody> deleted = new Recorder<>();
        api.deleteBodyFatRecord(deleted, me, ids);
        deleted.await();
        page = new Recorder<>();
        api.getBodyFatRecords(page, me, 1, 2);
        assertTrue(page.await().body().isEmpty());
        // the records sent and read stay out of the device log
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("HeathMethods")) {
            // The fat value 21.3 appears only in the records, so finding it in a line under the
            // HeathMethods tag would mean record contents were logged.
            assertFalse(line.msg, line.msg.contains("21.3"));
        }
    }
}
