/*
 * Logs in through each third-party button on LoginActivity and checks UserCenterSDK's login
 * source, the source id and the nickname. The provider SDKs' test-account setters and
 * StandInRunner.SERVER accounts supply the provider's side. WeChat needs the most steps: its
 * package is installed before the SDK restarts, and the reply is sent through MMessageActV2 from a
 * context that reports WeChat's package, so that the app's WXEntryActivity receives it. Twitter
 * and Facebook are started by calling ThirdLoginActivity's private methods by reflection, and the
 * Facebook test stops at the activity the Facebook SDK opens.
 */
package com.dornenex.hetai_bleapi.account;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.activity.user.view.LoginActivity;
import com.dornenex.hetai_bleapi.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.WbSdk;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.twitter.sdk.android.core.TwitterCore;
import com.zennotec.usercenter.sdk.ThirdLoginActivity;
import com.zennotec.usercenter.sdk.UserCenterSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import static com.dornenex.hetai_bleapi.account.Accounts.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class ThirdLoginTest {

    private static String unique() {
        // nanoTime keeps the ids of one run apart, so each test gets its own provider account.
        return String.valueOf(System.nanoTime());
    }

    private static void call(ThirdLoginActivity activity, String method) throws Exception {
        // getDeclaredMethod finds only a no-argument method declared on ThirdLoginActivity itself.
        Method m = ThirdLoginActivity.class.getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(activity);
    }

    /**
     * Waits for the screen to close logged in, then compares the SDK's source, the auth source id
     * and the profile nickname.
     */
    private static void assertLoggedInAs(LoginActivity login, int source, String sourceId, String nickname) {
        Accounts.awaitLoggedIn(login);
        assertEquals(source, UserCenterSDK.getLoginSource());
        assertEquals(sourceId, UserCenterSDK.getUserInfo().getAuth().getSource_id());
        assertEquals(nickname, UserCenterSDK.getUserInfo().getProfile().getNickname());
    }

    @Test
    public void weChat() throws Exception {
        Accounts.installApp("com.tencent.mm");
        // WeChat is installed before the SDK starts again and before the login screen opens.
        Accounts.restartSdk();
        LoginActivity login = Accounts.loginScreen(null);
        login.findViewById(R.id.iv_login_wechat).performClick();
        assertEquals("com.tencent.mm", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());

        String code = "wx" + unique();
        // The server maps this code to the source id "u" plus the code and to the nickname and
        // avatar given here, which assertLoggedInAs checks.
        StandInRunner.SERVER.weChatAccount(code, "u" + code, "Wei Xin", "http://img/wx.png");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        // The reply names the WeChat app id that UserCenterSDK holds.
        args.content = "weixin://sendresp?appid=" + UserCenterSDK.getWechat_Id();
        args.bundle = bundle;
        // This context reports WeChat's package name, so the reply is sent as if WeChat had sent
        // it.
        Context weChat = new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.send(weChat, args);
        // The send starts an activity; the test expects it to be the app's WXEntryActivity.
        Intent answer = shadowOf(app()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // create alone runs WXEntryActivity's onCreate, which gets the reply from its intent.
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();

        assertLoggedInAs(login, UserCenterSDK.LOGIN_SOURCE_WECHAT, "u" + code, "Wei Xin");
    }

    @Test
    public void qq() {
        String openId = "qq" + unique();
        Tencent.setTestAccount(openId, "t" + openId, "Q Q", "http://img/qq.png");
        Accounts.installApp("com.tencent.mobileqq");
        LoginActivity login = Accounts.loginScreen(null);
        login.findViewById(R.id.iv_login_qq).performClick();
        // After the test account is set and QQ is installed, the click alone is expected to finish
        // the login.
        assertLoggedInAs(login, UserCenterSDK.LOGIN_SOURCE_QQ, openId, "Q Q");
    }

    @Test
    public void weibo() {
        String uid = unique();
        WbSdk.setTestAccount(uid, "t" + uid);
        StandInRunner.SERVER.weiboAccount(uid, "t" + uid, "Wei Bo", "http://img/wb.png");
        Accounts.installApp("com.sina.weibo");
        LoginActivity login = Accounts.loginScreen(null);
        login.findViewById(R.id.iv_login_weibo).performClick();
        assertLoggedInAs(login, UserCenterSDK.LOGIN_SOURCE_WEIBO, uid, "Wei Bo");
    }

    @Test
    public void twitter() throws Exception {
        long id = System.nanoTime();
        TwitterCore.setTestAccount(id, "Twit Ter", "http://img/tw.png");
        LoginActivity login = Accounts.loginScreen(null);
        // The Twitter login is started by calling loginByTwitter by reflection rather than by
        // clicking a view.
        call(login, "loginByTwitter");
        assertLoggedInAs(login, UserCenterSDK.LOGIN_SOURCE_TWITTER, String.valueOf(id), "Twit Ter");
    }

    /** The Facebook SDK needs its own app and servers to finish; the app's side ends at its login screen. */
    @Test
    public void facebookHandsOverToTheFacebookLoginScreen() throws Exception {
        LoginActivity login = Accounts.loginScreen(null);
        call(login, "loginByFacebook");
        // Success here means the login was handed to FacebookActivity, started for result.
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
