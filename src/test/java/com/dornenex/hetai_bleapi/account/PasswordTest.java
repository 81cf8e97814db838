/*
 * Tests both password paths on accounts made through TestSupport: the reset started from the login
 * screen with a code read from StandInRunner.SERVER, and the change on ModifyPasswordActivity
 * reached through LoginInterceptor while logged in. Each ends by logging in through UserCenterSDK
 * with the new password and awaiting the Recorder, which fails the test on any error the call
 * reports.
 */
package com.dornenex.hetai_bleapi.account;

import android.content.Intent;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.user.view.LoginActivity;
import com.dornenex.hetai_bleapi.activity.user.view.ModifyPasswordActivity;
import com.dornenex.hetai_bleapi.activity.user.view.ResetPasswordActivity;
import com.dornenex.hetai_bleapi.utils.login.LoginInterceptor;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.dornenex.hetai_bleapi.TestSupport.await;
import static com.dornenex.hetai_bleapi.account.Accounts.app;
import static com.dornenex.hetai_bleapi.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class PasswordTest {

    @Test
    public void resetsAForgottenPassword() {
        String phone = TestSupport.newPhone();
        TestSupport.register(phone, "abc123");
        LoginActivity login = Accounts.loginScreen(null);
        // The forgot-password link starts ResetPasswordActivity, which is built from that intent.
        login.findViewById(R.id.tv_forget_pwd).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset, R.id.et_account, phone);
        reset.findViewById(R.id.btn_get_code).performClick();
        // The success toast shows that the code request was answered, so lastCode can be read only
        // after this wait; the button stays disabled while the countdown runs.
        await(() -> reset.getString(R.string.verify_send_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.findViewById(R.id.btn_get_code).isEnabled());
        // lastCode returns the code the server recorded for this phone.
        type(reset, R.id.et_verify_code, StandInRunner.SERVER.lastCode(phone));
        type(reset, R.id.et_password, "xyz789");
        reset.findViewById(R.id.btn_commit).performClick();
        await(reset::isFinishing);

        TestSupport.Recorder<UserEntity> relogin = new TestSupport.Recorder<>();
        // If the reset had not taken effect, this login would report an error, and Recorder.await
        // would turn it into an AssertionError.
        UserCenterSDK.login(relogin, phone, "xyz789");
        assertEquals(phone, relogin.await().getPhone());
    }

    @Test
    public void changesThePasswordThenLogsInAgain() {
        String phone = TestSupport.signIn();
        // The MODIFY action is requested while signed in, so the interceptor is expected to start
        // the password screen directly.
        LoginInterceptor.interceptor(app(), app().getPackageName() + LoginInterceptor.MODIFY, null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // The screen is found by resolving the intent against the manifest rather than by reading
        // the intent's component.
        assertEquals(ModifyPasswordActivity.class.getName(),
                app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup().get();

        type(modify, R.id.et_password_old, "abc123");
        type(modify, R.id.et_password, "new456");
        // A confirmation that differs from the new password is refused at once with psw_not_equal.
        type(modify, R.id.et_password_re, "new457");
        modify.findViewById(R.id.btn_commit).performClick();
        assertEquals(modify.getString(R.string.psw_not_equal), ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_password_re, "new456");
        modify.findViewById(R.id.btn_commit).performClick();
        await(modify::isFinishing);

        assertEquals(modify.getString(R.string.modify_password_success), ShadowToast.getTextOfLatestToast());
        // A finished change ends the session and starts LoginActivity with the phone in its
        // "account" extra.
        assertFalse(UserCenterSDK.isLogin());
        Intent relogin = shadowOf(modify).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertEquals(phone, relogin.getStringExtra("account"));
        TestSupport.Recorder<UserEntity> login = new TestSupport.Recorder<>();
        // Only the new password is tried, and the login must succeed.
        UserCenterSDK.login(login, phone, "new456");
        assertEquals(phone, login.await().getPhone());
        assertTrue(UserCenterSDK.isLogin());
    }
}
