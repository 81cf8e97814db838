/*
 * Tests three rules outside any screen layout: the family member a screen acts for, where login
 * routing sends each action, and how API failures are reported. Member state lives in the
 * RelativeMemberManager singleton and persists across instances. The tests clear that singleton by
 * reflection to prove what gets reloaded. Login routing depends on the signed-in state that
 * TestSupport sets, so each test sets that state first and resets it afterwards.
 */
package com.dornenex.hetai_bleapi.core;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.device.BodyFatActivity;
import com.dornenex.hetai_bleapi.activity.user.view.LoginActivity;
import com.dornenex.hetai_bleapi.activity.user.view.ModifyPasswordActivity;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.utils.login.LoginCarrier;
import com.dornenex.hetai_bleapi.utils.login.LoginInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the screens rest on: current family member, login routing by action, API error handling. */
@RunWith(StandInRunner.class)
public class NonUiRulesTest {

    /**
     * Robolectric's application is the context for starting activities, reading strings and
     * checking started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new manager reading what the last one stored, as after a restart (the singleton outlives a test). */
    private static RelativeMemberManager reloaded() throws Exception {
        // The static field must be named exactly "instance". Setting it to null makes getInstance
        // build a new manager, which can only know what the earlier one persisted.
        Field instance = RelativeMemberManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return RelativeMemberManager.getInstance();
    }

    /**
     * Defaults are reset before any field is set. Height 160 differs from the empty member's 175,
     * so a reload that drops the member would show up.
     */
    private static RelativeMemberEntity member(String id, String name) {
        RelativeMemberEntity member = new RelativeMemberEntity();
        member.resetValueToDefault();
        member.setId(id);
        member.setName(name);
        member.setBirthday("1980-02-03");
        member.setHeight("160");
        return member;
    }

    @Test
    public void currentMemberIsNeverNullSwitchesAndSurvivesAReload() throws Exception {
        RelativeMemberManager manager = reloaded();
        // With no relatives, getCurrentMember returns a placeholder with an empty id, height 175
        // and age 25 rather than null.
        RelativeMemberEntity none = manager.getCurrentMember();
        assertEquals("", none.getId());
        assertEquals(175, none.getHeightInt());
        assertEquals(25, none.getAgeInt());
        assertEquals(25, new RelativeMemberEntity().getAgeInt()); // no birthday yet

        // With no current id chosen, the first relative in the list ("Ann") becomes current.
        manager.setRelatives(Arrays.asList(member("7", "Ann"), member("8", "Bob")));
        assertEquals("Ann", manager.getCurrentMember().getName());
        manager.setCurrentMemberId("8");
        assertEquals("Bob", manager.getCurrentMember().getName());

        // After the reload, both relatives and the chosen id "8" are still there, and height 160
        // shows the full member was stored.
        manager = reloaded();
        assertEquals(2, manager.getRelatives().size());
        assertEquals("8", manager.getCurrentMemberId());
        assertEquals(160, manager.getCurrentMember().getHeightInt());

        // Deleting the current member falls back to the one left ("Ann"), and that choice also
        // persists across a reload.
        manager.deleteRelative("8");
        assertEquals("Ann", reloaded().getCurrentMember().getName());
    }

    @Test
    public void loginCarrierOpensTheScreenOfItsActionAfterLoginOrAtOnce() {
        // When signed out, the interceptor opens LoginActivity instead of the target and stores
        // the carrier and flags as extras.
        TestSupport.signOut();
        Bundle bundle = new Bundle();
        bundle.putString("member", "7");
        int[] flags = {Intent.FLAG_ACTIVITY_CLEAR_TOP};
        // The action is the package name plus the BODY_FAT suffix. The flags array rides along in
        // the mFLAG extra.
        LoginInterceptor.interceptor(app, app.getPackageName() + LoginInterceptor.BODY_FAT, bundle, flags);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(Arrays.equals(flags, login.getIntArrayExtra(LoginInterceptor.mFLAG)));

        // LoginActivity gets the carrier through a parcel and invokes it after the login
        Parcel parcel = Parcel.obtain();
        ((LoginCarrier) login.getParcelableExtra(LoginInterceptor.mINVOKER)).writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0, or createFromParcel would read from the end of
        // the written data.
        parcel.setDataPosition(0);
        // Invoking the rebuilt carrier starts the screen its action resolves to. The test expects
        // that intent to carry the original bundle ("member" = "7") and the CLEAR_TOP flag.
        LoginCarrier.CREATOR.createFromParcel(parcel).invoke(app, login.getIntArrayExtra(LoginInterceptor.mFLAG));
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(BodyFatActivity.class.getName(), app.getPackageManager().resolveActivity(target, 0).activityInfo.name);
        assertEquals("7", target.getStringExtra("member"));
        assertTrue((target.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // When signed in, the interceptor starts the target at once. This overload passes no
        // flags.
        TestSupport.signIn();
        LoginInterceptor.interceptor(app, app.getPackageName() + LoginInterceptor.MODIFY, null);
        target = shadowOf(app).getNextStartedActivity();
        assertEquals(ModifyPasswordActivity.class.getName(), app.getPackageManager().resolveActivity(target, 0).activityInfo.name);
        // Signing out again leaves the shared login state as later tests expect.
        TestSupport.signOut();
    }

    @Test
    public void apiErrorsToastTheServerMessageOrTheNetworkError() {
        TestSupport.signOut();
        // The one-element array lets the anonymous subscriber set a flag that the test can then
        // poll.
        final boolean[] failed = {false};
        BaseSubscriber<List<RelativeMemberEntity>> subscriber = new BaseSubscriber<List<RelativeMemberEntity>>() {
            @Override
            public void onError(Throwable e) {
                // The superclass handling shows the toast. The override only records that onError
                // ran.
                super.onError(e);
                failed[0] = true;
            }

            @Override
            public void onNext(List<RelativeMemberEntity> relatives) {
            }
        };
        // The request is sent while signed out, so the server rejects the credentials and its
        // message becomes the toast text.
        HeathMethods.getInstance().getRelatives(subscriber);
        TestSupport.await(() -> failed[0]);
        assertEquals("Your request was made with invalid credentials.", ShadowToast.getTextOfLatestToast());

        // A ConnectException shows the app's network_error string instead of a server message.
        subscriber.onError(new ConnectException("refused"));
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
