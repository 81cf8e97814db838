package com.dornenex.hetai_bleapi.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.HealthApplication;
import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.device.standin.BlePeripheral;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.utils.login.LoginInterceptor;
import com.zennotec.services.analysis.CustomRWServiceUtil;
import com.zennotec.services.bluetooth.BluetoothScanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the device tests share: a signed-in family, the screens opened as the home screen does, the device found. */
final class Devices {

    private static final List<ActivityController<?>> opened = new ArrayList<>();
    private static TestScheduler clock;

    /** Bluetooth on, a fresh account signed in and its family loaded (as the home screen does). */
    static void signedIn() {
        shadowOf(Looper.getMainLooper()).idle();
        BlePeripheral.bluetoothOn();
        onlyThisTestsDeviceService();
        TestSupport.signIn();
        TestSupport.Recorder<List<RelativeMemberEntity>> family = new TestSupport.Recorder<>();
        HeathMethods.getInstance().getRelatives(family);
        RelativeMemberManager.getInstance().setRelatives(family.await());
    }

    /**
     * Each test's application binds a new DeviceService; those of earlier tests stay registered in
     * the static LocalBroadcastManager and CustomRWServiceUtil (a process never has two), so they
     * are let go and only this test's one hears the devices.
     */
    private static void onlyThisTestsDeviceService() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        Object current = ReflectionHelpers.getField(HealthApplication.deviceService, "receiver");
        Map<BroadcastReceiver, ?> receivers = ReflectionHelpers.getField(broadcasts, "mReceivers");
        for (BroadcastReceiver receiver : new ArrayList<>(receivers.keySet())) {
            if (receiver.getClass().getName().startsWith(DeviceService.class.getName()) && receiver != current) {
                broadcasts.unregisterReceiver(receiver);
            }
        }
        CustomRWServiceUtil.listeners.retainAll(Collections.singleton(HealthApplication.deviceService));
    }

    /** Opens the screen the home screen's entry opens (LoginInterceptor with the action). */
    static <T extends Activity> T open(String action, Class<T> screen) {
        LoginInterceptor.interceptor(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageName() + action, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return start(screen, intent);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Delivers an intent to an open singleTask/singleTop screen, as the system would. */
    static void newIntent(Activity activity, Intent intent) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                controller.newIntent(intent);
            }
        }
    }

    /** The app's Rx timers (computation scheduler) run on a clock the test moves: await() moves it 100 ms a step. */
    static TestScheduler virtualTime() {
        clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        return clock;
    }

    static void await(TestSupport.Condition condition) {
        TestSupport.await(() -> {
            if (clock != null) {
                clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
            }
            return condition.met();
        });
    }

    /** The device advertises to the app's scan, the scan's one-second batch is delivered, the app connects. */
    static void found(BlePeripheral device) {
        await(device::advertise);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(device::isNotifying);
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static boolean toasted(int message) {
        return toasted(RuntimeEnvironment.getApplication().getString(message));
    }

    static String value(Activity activity, int measureValueView) {
        return text(activity.findViewById(measureValueView), R.id.tv_mvv_value);
    }

    /**
     * Ends what a test left running. The device singletons, the scanner and the services' listener
     * lists are static and outlive the application Robolectric makes for each test; so does the
     * scale's two-second pause after a frame, which would drop the next test's first frame.
     */
    static void close() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        BluetoothScanner.stopScan();
        HealthApplication.bluetoothService.close();
        BloodPressureDevice.getInstance().reset();
        BodyFatDevice.getInstance().reset();
        ReflectionHelpers.setField(BodyFatDevice.getInstance(), "receiveData", true);
        RxJavaHooks.setOnComputationScheduler(null);
        clock = null;
    }
}
