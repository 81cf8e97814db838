/*
 * Calls UserCenterService directly as a signed-in user to bind a new phone and to set and then
 * change an email, reading the verification codes the server recorded through SERVER.lastCode.
 * Each change is checked by the value the service returns, and the phone change also by logging in
 * with the new number. logOut signs out after each test.
 */
package com.dornenex.hetai_bleapi.network;

import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.TestSupport.Recorder;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.UserCenterService;
import com.zennotec.usercenter.sdk.network.bean.body.ModifyEmailBody;
import com.zennotec.usercenter.sdk.network.bean.body.ModifyPhoneBody;
import com.zennotec.usercenter.sdk.network.bean.entity.EmailEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.SMSEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import static com.dornenex.hetai_bleapi.StandInRunner.SERVER;
import static org.junit.Assert.assertEquals;

/** Account changes no screen calls yet: each sends its arguments in the fields they mean. */
@RunWith(StandInRunner.class)
public class AccountChangesTest {

    private final UserCenterService service = UserCenterService.getInstance();

    @After
    public void logOut() {
        TestSupport.signOut();
    }

    @Test
    public void bindingAnotherPhoneChecksTheOldOneAndKeepsThePassword() {
        // signIn returns the current phone, which bindPhone takes as its last argument, the old
        // number.
        String old = TestSupport.signIn();
        String phone = TestSupport.newPhone();
        service.sendSMS(new Recorder<SMSEntity>(), phone);
        // Waiting until the server has recorded a code for the new number keeps bindPhone from
        // being passed null.
        TestSupport.await(() -> SERVER.lastCode(phone) != null);
        Recorder<ModifyPhoneBody> bound = new Recorder<>();
        service.bindPhone(bound, UserCenterSDK.getUserToken(), phone, SERVER.lastCode(phone), old);
        assertEquals(phone, bound.await().getPhone());

        Recorder<UserEntity> login = new Recorder<>();
        // A login by the new number with abc123 succeeding shows that the account moved to it and
        // its password stayed.
        UserCenterSDK.login(login, phone, "abc123");
        assertEquals(phone, login.await().getPhone());
    }

    @Test
    public void emailIsSetAndChangedWithTheCodeSentToTheNewAddress() {
        TestSupport.signIn();
        // newPhone is used only to make the addresses differ between runs.
        String first = "first" + TestSupport.newPhone() + "@example.com";
        String second = "second" + TestSupport.newPhone() + "@example.com";
        // No email is set yet, so the first change passes null as the old address.
        String oldEmail = null;
        for (String email : new String[]{first, second}) {
            Recorder<EmailEntity> sent = new Recorder<>();
            service.sendEmail(sent, email);
            sent.await();
            Recorder<ModifyEmailBody> changed = new Recorder<>();
            // The code is the one sent to the new address; on the second pass the old address is
            // the first one.
            service.modifyEmail(changed, UserCenterSDK.getUserToken(), email, SERVER.lastCode(email), oldEmail);
            assertEquals(email, changed.await().getEmail());
            oldEmail = email;
        }
    }
}
