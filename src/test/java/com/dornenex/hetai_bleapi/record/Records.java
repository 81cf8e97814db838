package com.dornenex.hetai_bleapi.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.TestSupport.Recorder;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.network.entity.BodyFatRecord;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.BloodPressureUtils;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A signed-in account with family members and records posted through the app's HeathMethods calls. */
final class Records {

    private Records() {
    }

    /** Signs a new account in, adds the named members and loads them all as the login screen does. */
    static List<RelativeMemberEntity> signIn(String... others) {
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

    /** Posts {systolic, diastolic, pulse} readings one a day, the last today, as BloodPulseActivity does. */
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

    /** count readings, oldest first: 100/60 pulse 70, 101/61 pulse 69 ... */
    static int[][] readings(int count) {
        int[][] readings = new int[count][];
        for (int i = 0; i < count; i++) {
            readings[i] = new int[]{100 + i, 60 + i, 70 - i};
        }
        return readings;
    }

    /** Posts one body-fat record a day with these weights, the last one today (fat 20.5 %, water 55.2 %). */
    static void postBodyFats(String relativeId, String... weights) {
        for (int i = 0; i < weights.length; i++) {
            BodyFatRecord record = new BodyFatRecord();
            record.setWeight(weights[i]);
            record.setWater_content("55.2");
            record.setFat("20.5");
            record.setBone_mass("2.9");
            record.setBmi("22.6");
            record.setVisceral_fat("7");
            record.setBmr("1500");
            record.setMuscle("48.1");
            record.setUpdated_at(System.currentTimeMillis() / 1000 - (weights.length - 1 - i) * 86400L);
            Recorder<BodyFatRecord> posted = new Recorder<>();
            HeathMethods.getInstance().addBodyFatRecords(posted, relativeId, record);
            posted.await();
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The screen the activity started last, which must be the given one. */
    static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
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

    /** A pull up while another account is signed in on the phone, so the page fails; then this one signs in again. */
    static void pullUpFailing(Activity screen) {
        String phone = UserCenterSDK.getUserInfo().getPhone();
        TestSupport.signIn();
        pullUp(screen);
        TestSupport.await(() -> "Family member not found.".equals(ShadowToast.getTextOfLatestToast()));
        Recorder<UserEntity> back = new Recorder<>();
        UserCenterSDK.login(back, phone, "abc123");
        back.await();
    }

    /** What the swipe layout calls once a pull down has been released. */
    static void pullDown(Activity screen) {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) screen.findViewById(R.id.rl_swipe);
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }
}
