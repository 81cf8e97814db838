/*
 * Takes a new user from LoginActivity's register link through RegisterActivity: the code request,
 * the code read from StandInRunner.SERVER, the protocol check box and the registration itself.
 * RegisterActivity's result is then handed back to the login screen. The app token is awaited
 * first because the app-token calls send null until UserCenterSDK.init has received it. The result
 * intent must carry the phone and an isLogon flag, and the login screen is expected to close with
 * RESULT_OK on receiving it.
 */
package com.dornenex.hetai_bleapi.account;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.user.ProtocolActivity;
import com.dornenex.hetai_bleapi.activity.user.view.LoginActivity;
import com.dornenex.hetai_bleapi.activity.user.view.RegisterActivity;
import com.zennotec.usercenter.sdk.UserCenterSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.dornenex.hetai_bleapi.TestSupport.await;
import static com.dornenex.hetai_bleapi.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class RegisterActivityTest {

    @Test
    public void registersLogsInAndGoesBackToLogin() {
        TestSupport.awaitAppToken();
        LoginActivity login = Accounts.loginScreen(null);
        login.findViewById(R.id.tv_register).performClick();
        // The register link starts an activity for result; that request is answered at the end
        // with RegisterActivity's result.
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, forResult.intent).setup().get();

        String phone = TestSupport.newPhone();
        type(register, R.id.et_account, phone);
        Button getCode = register.findViewById(R.id.btn_get_code);
        getCode.performClick();
        // The %d in verify_waiting becomes \d+, so the pattern matches the countdown text at any
        // second, which shows that the code request was answered.
        String counting = register.getString(R.string.verify_waiting).replace("%d", "\\d+");
        await(() -> getCode.getText().toString().matches(counting));
        assertFalse(getCode.isEnabled());

        type(register, R.id.et_verify_code, StandInRunner.SERVER.lastCode(phone));
        type(register, R.id.et_password, "abc123");
        // Without the protocol box ticked, registering is refused with read_protocol before
        // anything else happens.
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.read_protocol), ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.tv_user_protocol).performClick();
        // The protocol link opens ProtocolActivity.
        assertEquals(ProtocolActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        ((CheckBox) register.findViewById(R.id.cb_user_protocol)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        await(register::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The result names the new phone and says, through isLogon, that the user is already
        // logged in.
        assertEquals(phone, shadowOf(register).getResultIntent().getStringExtra("account"));
        assertTrue(shadowOf(register).getResultIntent().getBooleanExtra("isLogon", false));
        assertEquals(phone, UserCenterSDK.getUserInfo().getPhone());
        shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        // No await is needed, because receiving the result closes the login screen at once.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }
}
