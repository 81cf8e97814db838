/*
 * Drives LoginActivity under Robolectric against the account service that StandInRunner.SERVER
 * answers, covering password login, field checks, token refresh after a restart, NewEgg login and
 * sessions passed between apps by broadcast. Most tests create their account through TestSupport
 * first, then call Accounts.loginScreen, which logs out the session UserCenterSDK keeps in static
 * fields from the previous test and then builds the screen. Clicks run the app's code directly,
 * and TestSupport.await pumps the main looper until the network answer arrives. The assertions
 * then read the SDK's static login state, the shadows' started intents and the latest toast.
 */
package com.dornenex.hetai_bleapi.account;

import android.content.Intent;
import android.os.Looper;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.user.NewEggLoginActivity;
import com.dornenex.hetai_bleapi.activity.user.view.LoginActivity;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.utils.login.LoginInterceptor;
import com.google.gson.JsonObject;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.contacts.UserLoginInfo;
import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;
import com.zennotec.usercenter.sdk.tools.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static com.dornenex.hetai_bleapi.TestSupport.await;
import static com.dornenex.hetai_bleapi.account.Accounts.app;
import static com.dornenex.hetai_bleapi.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class LoginActivityTest {

    @Test
    public void logsInThenRunsTheCarrierAndReturnsOk() {
        String phone = TestSupport.newPhone();
        TestSupport.register(phone, "abc123");
        // The session is ended before the interceptor runs, because the test expects the
        // interceptor to send a logged-out user to LoginActivity instead of the requested screen.
        TestSupport.signOut();
        // The requested action is the package name followed by LoginInterceptor.MODIFY; the last
        // assertion checks that this same action is started once the login succeeds.
        String modify = app().getPackageName() + LoginInterceptor.MODIFY;
        LoginInterceptor.interceptor(app(), modify, null);
        // getNextStartedActivity takes the intent off the application's queue, so the screens
        // started later are read from the activity's own shadow.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        // The intercepted intent is passed on so that LoginActivity starts with whatever the
        // interceptor put into it.
        LoginActivity login = Accounts.loginScreen(intent);
        type(login, R.id.et_account, phone);
        type(login, R.id.et_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        Accounts.awaitLoggedIn(login);

        assertEquals(phone, UserCenterSDK.getUserInfo().getPhone());
        // The test expects a successful login to have filled RelativeMemberManager's relatives
        // list as well.
        assertFalse(RelativeMemberManager.getInstance().getRelatives().isEmpty());
        assertEquals(modify, shadowOf(login).getNextStartedActivity().getAction());
    }

    @Test
    public void refusesEmptyOrMalformedFieldsWithoutAsking() {
        // With a null intent, loginScreen builds a plain intent for LoginActivity.
        LoginActivity login = Accounts.loginScreen(null);
        // Only the password is filled, so the blank account gives phone_empty; each refusal here
        // is checked right after the click, with no await, because none of them waits on the
        // server.
        type(login, R.id.et_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.phone_empty), ShadowToast.getTextOfLatestToast());
        // Five digits are refused as a malformed phone with phone_error.
        type(login, R.id.et_account, "12345");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_account, TestSupport.newPhone());
        // A valid 11-digit number from newPhone with an all-digit password gets psw_error, while
        // "abc123" passes elsewhere.
        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.psw_error), ShadowToast.getTextOfLatestToast());
        // This holds if no dialog was ever shown or the latest one is closed.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedLoginShowsTheServersMessage() {
        String phone = TestSupport.newPhone();
        TestSupport.register(phone, "abc123");
        LoginActivity login = Accounts.loginScreen(null);
        type(login, R.id.et_account, phone);
        type(login, R.id.et_password, "abc999");
        login.findViewById(R.id.btn_login).performClick();
        // The toast text comes from the server's answer rather than a string resource, so the test
        // waits for it instead of asserting straight away.
        await(() -> "Incorrect username or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(UserCenterSDK.isLogin());
    }

    @Test
    public void restartRefreshesTheToken() throws Exception {
        String phone = TestSupport.signIn();
        String token = UserCenterSDK.getUserToken();
        // restartSdk runs UserCenterSDK.init with SERVER_MODE (1 if absent), CLIENT_ID and
        // CLIENT_SECRET read from the manifest's meta-data, while the signed-in session is still
        // held.
        Accounts.restartSdk();
        await(() -> !UserCenterSDK.isIniting());
        assertTrue(UserCenterSDK.isLogin());
        // After the restart the session stays logged in under a new token for the same phone.
        assertNotEquals(token, UserCenterSDK.getUserToken());
        assertEquals(phone, UserCenterSDK.getUserInfo().getPhone());
    }

    @Test
    public void newEggAccountLogsIn() {
        // The remainder keeps at most nine digits, so a nanoTime of 12345678901234 gives
        // "egg678901234".
        String name = "egg" + System.nanoTime() % 1000000000L;
        StandInRunner.SERVER.newEggAccount(name, "pass123");
        LoginActivity login = Accounts.loginScreen(null);
        login.findViewById(R.id.iv_login_newegg).performClick();
        // The NewEgg button starts an activity for result; its intent is used to build
        // NewEggLoginActivity, and its request is answered later to close the login screen.
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();

        NewEggLoginActivity newEgg = Robolectric.buildActivity(NewEggLoginActivity.class, forResult.intent).setup().get();
        type(newEgg, R.id.et_account, name);
        type(newEgg, R.id.et_password, "pass123");
        newEgg.findViewById(R.id.btn_login).performClick();
        Accounts.awaitLoggedIn(newEgg);
        String unionId = UserCenterSDK.getUserInfo().getUnion_id();
        assertEquals(UserCenterSDK.LOGIN_SOURCE_NEWEGG, UserCenterSDK.getLoginSource());

        // Handing RESULT_OK back to LoginActivity is expected to close it with RESULT_OK as well,
        // and the SDK must still report the login.
        shadowOf(login).receiveResult(forResult.intent, android.app.Activity.RESULT_OK, null);
        Accounts.awaitLoggedIn(login);
        TestSupport.Recorder<UserEntity> again = new TestSupport.Recorder<>();
        // A second login with the same credentials must return the same union id, which shows the
        // first login was tied to a single account.
        UserCenterSDK.newEggLoginWithoutSync(again, name, "pass123");
        assertEquals(unionId, again.await().getUnion_id());
    }

    @Test
    public void collectionAnswersWithoutAppIdOrReadableLoginArePassedOver() throws Exception {
        // The first broadcast lacks appId and the second carries a login that is not JSON; the
        // test has no assertion and passes only if handling both throws nothing.
        Accounts.restartSdk();
        app().sendBroadcast(new Intent("com.zennotec.usercenter.collection_result").putExtra("mode", 1));
        app().sendBroadcast(new Intent("com.zennotec.usercenter.collection_result")
                .putExtra("appId", "com.other.health").putExtra("login", "logged out").putExtra("mode", 1));
        // idle runs the receivers for the queued broadcasts, so an exception in either one would
        // fail the test here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thirdLoginTakesAnotherAppsSession() throws Exception {
        String phone = TestSupport.newPhone();
        TestSupport.register(phone, "abc123");
        // The other app gets its own access and refresh tokens for the same phone by posting its
        // client id and secret to the tokens endpoint.
        JsonObject other = Accounts.post("tokens", "{\"client_id\":\"com.other.health\",\"client_secret\":\"other-secret\","
                + "\"username\":\"" + phone + "\",\"password\":\"abc123\"}");
        LoginActivity login = Accounts.loginScreen(null);
        // The SDK starts again after loginScreen's logout, as a fresh app start would, before the
        // other app's session is broadcast.
        Accounts.restartSdk();
        UserLoginInfo info = new UserLoginInfo();
        info.setClient_id("com.other.health");
        info.setLogin_name(phone);
        info.setAccess_token(other.get("access_token").getAsString());
        info.setRefresh_token(other.get("refresh_token").getAsString());
        info.setLogin_status(true);
        info.setLogin_time(new Date());
        // The session arrives as a collection_result broadcast with mode 1, and the test waits
        // until the SDK reports that a third-party login is available.
        app().sendBroadcast(new Intent("com.zennotec.usercenter.collection_result")
                .putExtra("appId", "com.other.health").putExtra("login", JsonUtils.objectToJson(info)).putExtra("mode", 1));
        await(UserCenterSDK::isThirdLogin);

        login.findViewById(R.id.btn_third_login).performClick();
        Accounts.awaitLoggedIn(login);
        assertEquals(phone, UserCenterSDK.getUserInfo().getPhone());
        // After the third-party login the app holds its own token for the phone, not the other
        // app's token.
        assertNotEquals(info.getAccess_token(), UserCenterSDK.getUserToken());

        // The other app now asks for this app's session with a collection broadcast.
        app().sendBroadcast(new Intent("com.zennotec.usercenter.collection").putExtra("appId", "com.other.health"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = null;
        // The last collection_result in the list is kept, because the list also holds the one the
        // test itself sent earlier.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            answer = "com.zennotec.usercenter.collection_result".equals(sent.getAction()) ? sent : answer;
        }
        assertEquals(app().getPackageName(), answer.getStringExtra("appId"));
        // The answer names this app and carries its current token inside the login JSON.
        assertEquals(UserCenterSDK.getUserToken(),
                JsonUtils.jsonToBean(answer.getStringExtra("login"), UserLoginInfo.class).getAccess_token());
    }
}
