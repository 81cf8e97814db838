/*
 * Registers a fresh number, logs in, and then calls UserCenterSDK.init again as the app does at
 * start-up, expecting the stored login to come back refreshed with a new token. A second test logs
 * in with a wrong password and expects the server's error text as a toast, with no login left
 * behind.
 */
package com.dornenex.hetai_bleapi.network;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.TestSupport.Recorder;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The account service through UserCenterService / UserCenterSDK against the stand-in. */
@RunWith(StandInRunner.class)
public class AccountApiTest {

    @Test
    public void registerWithSmsCodeLogInAndRefreshAtTheNextStart() throws Exception {
        // A new number for each test, so that registering it does not clash with earlier accounts.
        String phone = TestSupport.newPhone();
        TestSupport.register(phone, "abc123");
        Recorder<UserEntity> login = new Recorder<>();
        UserCenterSDK.login(login, phone, "abc123");
        assertEquals(phone, login.await().getPhone());
        // A password login records the SDK's own login source.
        assertEquals(UserCenterSDK.LOGIN_SOURCE_ZENNOTEC, UserCenterSDK.getLoginSource());
        String token = UserCenterSDK.getUserToken();

        // the next start: init as HealthApplication calls it finds the stored login and refreshes it
        Application app = RuntimeEnvironment.getApplication();
        // init takes the same manifest meta-data values the app reads, so this second init matches
        // a real start.
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        UserCenterSDK.init(app, info.metaData.getInt("SERVER_MODE"), info.metaData.getString("CLIENT_ID"),
                info.metaData.getString("CLIENT_SECRET"), false);
        // init refreshes in the background, and isIniting turns false when it is done.
        TestSupport.await(() -> !UserCenterSDK.isIniting());
        assertTrue(UserCenterSDK.isLogin());
        // A different token shows the stored login was refreshed, not just reused.
        assertNotEquals(token, UserCenterSDK.getUserToken());
        assertEquals(phone, UserCenterSDK.getUserInfo().getPhone());
        // Signed out here because the class has no tearDown.
        TestSupport.signOut();
    }

    @Test
    public void wrongPasswordToastsTheServerMessage() {
        String phone = TestSupport.newPhone();
        TestSupport.register(phone, "abc123");
        TestSupport.signOut();
        // A one-element array lets the anonymous subscriber set a flag that the lambda below
        // reads.
        final boolean[] failed = {false};
        UserCenterSDK.login(new BaseSubscriber<UserEntity>() {
            @Override
            public void onError(Throwable e) {
                // Calling super keeps BaseSubscriber's own error handling, which the toast check
                // below depends on.
                super.onError(e);
                failed[0] = true;
            }

            @Override
            public void onNext(UserEntity entity) {
            }
        }, phone, "wrong1");
        TestSupport.await(() -> failed[0]);
        // The toast carries the server's message text unchanged.
        assertEquals("Incorrect username or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(UserCenterSDK.isLogin());
    }
}
