package com.dornenex.hetai_bleapi.record;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.TestSupport.Recorder;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.network.entity.BodyFatRecord;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.BloodPressureUtils;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.zennotec.usercenter.sdk.UserCenterService;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A signed-in account with family members and records posted through the app's HeathMethods calls. */
final class Records {

    private Records() {
    }

    /** Signs a new account in, adds the named members and loads them all as the login screen does. */
    static List<RelativeMemberEntity> signIn(String... others) {
        // the app asks for its client token at start; TestSupport.register does not wait for it
        TestSupport.await(() -> ReflectionHelpers.getField(UserCenterService.getInstance(), "appToken") != null);
        TestSupport.signIn();
        for (String name : others) {
            Recorder<RelativeMemberEntity> added = new Recorder<>();
            HeathMethods.getInstance().addRelative(added, name, 0, "1990-05-01", 165, 1, null);
            added.await();
        }
        Recorder<List<RelativeMemberEntity>> members = new Recorder<>();
        HeathMethods.getInstance().getRelatives(members);
        RelativeMemberManager.getInstance().setRelatives(members.await());
        return members.value.get();
    }

    /** Posts one reading a day, the last one today, as the blood-pressure screen does; each is {systolic, diastolic, pulse}. */
    static void postBloodPressures(String relativeId, int[]... readings) {
        List<BloodPressureRecord> list = new ArrayList<>();
        for (int i = 0; i < readings.length; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, i - readings.length + 1);
            list.add(BloodPressureUtils.createRecord("AA:BB:CC:DD:EE:FF", i + 1, day.get(Calendar.YEAR),
                    day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 8, 30, 0,
                    readings[i][0], readings[i][1], readings[i][2]));
        }
        Recorder<List<BloodPressureRecord>> posted = new Recorder<>();
        HeathMethods.getInstance().addBPRecords(posted, relativeId, list);
        posted.await();
    }

    /** Posts one body-fat record a day, the last one today; each is {weight, water, fat, bone, bmi, visceral fat, bmr, muscle}. */
    static void postBodyFats(String relativeId, String[]... values) {
        for (int i = 0; i < values.length; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, i - values.length + 1);
            BodyFatRecord record = new BodyFatRecord();
            record.setWeight(values[i][0]);
            record.setWater_content(values[i][1]);
            record.setFat(values[i][2]);
            record.setBone_mass(values[i][3]);
            record.setBmi(values[i][4]);
            record.setVisceral_fat(values[i][5]);
            record.setBmr(values[i][6]);
            record.setMuscle(values[i][7]);
            record.setUpdated_at(day.getTimeInMillis() / 1000);
            Recorder<BodyFatRecord> posted = new Recorder<>();
            HeathMethods.getInstance().addBodyFatRecords(posted, relativeId, record);
            posted.await();
        }
    }

    static String[] bodyFat(String weight) {
        return new String[]{weight, "55.2", "20.5", "2.9", "22.6", "7", "1500", "48.1"};
    }

    /** The history list's rows, without the footer. */
    static int rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.lv_history);
        return list.getCount() - list.getFooterViewsCount();
    }

    /** Scrolls the history list to its end and drags it up, as a user asking for more does. */
    static void pullUp(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.lv_history);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View layout = screen.findViewById(R.id.rl_swipe);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 250, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 250, 0));
    }

    /** What the swipe layout calls once a pull down has been released. */
    static void pullDown(Activity screen) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) screen.findViewById(R.id.rl_swipe);
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }
}
