package com.dornenex.hetai_bleapi;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.UserCenterService;
import com.zennotec.usercenter.sdk.network.bean.entity.RegisterEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.SMSEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscriber;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: waiting for the app's asynchronous work, and a signed-in account. */
public final class TestSupport {

    public interface Condition {
        boolean met();
    }

    private static int accounts;

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void await(Condition condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            assertTrue("timed out", System.nanoTime() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Whether the view shows a decoded image; the placeholders are image resources too. */
    public static boolean showsLoadedImage(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
    }

    /** A phone number no earlier test of this run has used. */
    public static synchronized String newPhone() {
        return String.format("139%08d", ++accounts + (System.nanoTime() / 1000 % 1000) * 100000);
    }

    /** Registers the phone with the code the stand-in sent, as a new user would. */
    public static void register(String phone, String password) {
        awaitAppToken();
        UserCenterService.getInstance().sendSMS(new Recorder<SMSEntity>(), phone);
        await(() -> StandInRunner.SERVER.lastCode(phone) != null);
        Recorder<RegisterEntity> registered = new Recorder<>();
        UserCenterService.getInstance().register(registered, phone, password, StandInRunner.SERVER.lastCode(phone));
        registered.await();
    }

    /** Waits for the app token that UserCenterSDK.init requests (the app-token calls send null before). */
    public static void awaitAppToken() {
        await(() -> {
            try {
                Field field = UserCenterSDK.class.getDeclaredField("appToken");
                field.setAccessible(true);
                return field.get(null) != null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Logs out once the SDK's start has settled: UserCenterSDK keeps the last test's session in
     * static fields, and a new start may still be refreshing it.
     */
    public static void signOut() {
        await(() -> !UserCenterSDK.isIniting());
        UserCenterSDK.logout();
    }

    /** Registers a new phone account and logs it in through the SDK; returns the phone. */
    public static String signIn() {
        await(() -> !UserCenterSDK.isIniting());
        String phone = newPhone();
        register(phone, "abc123");
        Recorder<UserEntity> login = new Recorder<>();
        UserCenterSDK.login(login, phone, "abc123");
        login.await();
        assertTrue(UserCenterSDK.isLogin());
        return phone;
    }

    /** A subscriber that keeps what arrives, for awaiting a call's end. */
    public static class Recorder<T> extends Subscriber<T> {
        public final AtomicReference<T> value = new AtomicReference<>();
        public final AtomicReference<Throwable> error = new AtomicReference<>();
        private volatile boolean done;

        @Override
        public void onCompleted() {
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            error.set(e);
            done = true;
        }

        @Override
        public void onNext(T t) {
            value.set(t);
        }

        /** Waits for the end and fails on an error. */
        public T await() {
            TestSupport.await(() -> done);
            if (error.get() != null) {
                throw new AssertionError(error.get());
            }
            return value.get();
        }
    }
}
