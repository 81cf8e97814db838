/*
 * Drives HomeActivity through Robolectric against the runner's server. The tests check tab
 * switching, the login detour for the record tab, and exit on a second back press. They also check
 * that relatives are fetched at start and that a "url" extra opens that page. shown() finds the
 * single visible fragment, and the tab tests check it after the main looper is idled. Sign-in
 * state is set through TestSupport at the start of each test that depends on it.
 */
package com.dornenex.hetai_bleapi.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.HomeActivity;
import com.dornenex.hetai_bleapi.activity.user.view.LoginActivity;
import com.dornenex.hetai_bleapi.fragment.HomeFragment;
import com.dornenex.hetai_bleapi.fragment.MarketFragment;
import com.dornenex.hetai_bleapi.fragment.RecordFragment;
import com.dornenex.hetai_bleapi.fragment.UserFragment;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.facebook.internal.FacebookInitProvider;
import com.zennotec.usercenter.sdk.UserCenterSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class HomeActivityTest {

    /**
     * Returns the one added, non-hidden fragment, or null if there is none. It fails if two are
     * visible at once.
     */
    private static Fragment shown(HomeActivity activity) {
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                assertTrue("one fragment shown", shown == null);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void tabsSwitchFragments() {
        TestSupport.signIn();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(shown(activity) instanceof HomeFragment);
        int[] tabs = {R.id.tab_record, R.id.tab_market, R.id.tab_user, R.id.tab_home};
        Class<?>[] fragments = {RecordFragment.class, MarketFragment.class, UserFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            // Idling runs the fragment transaction the click posted; without it the old fragment
            // would still be shown.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(fragments[i], shown(activity).getClass());
        }
    }

    @Test
    public void recordTabAsksForLoginThenOpens() {
        TestSupport.signOut();
        String phone = TestSupport.newPhone();
        TestSupport.register(phone, "abc123");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.tab_record).performClick();
        // A signed-out tap starts LoginActivity for a result and leaves the home tab checked, with
        // HomeFragment still shown.
        ShadowActivity.IntentForResult asked = shadowOf(home.get()).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(R.id.tab_home, ((RadioGroup) home.get().findViewById(R.id.rg_tabs)).getCheckedRadioButtonId());
        assertTrue(shown(home.get()) instanceof HomeFragment);

        // The Facebook init provider is registered first, so that SDK is set up before
        // LoginActivity is built.
        Robolectric.setupContentProvider(FacebookInitProvider.class, home.get().getPackageName() + ".FacebookInitProvider");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // This is the order the system uses: the result is delivered while home is paused, then
        // home resumes. The record tab is expected to open only after the OK result.
        home.pause();
        shadowOf(home.get()).receiveResult(asked.intent, Activity.RESULT_OK, null);
        home.resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(R.id.tab_record, ((RadioGroup) home.get().findViewById(R.id.rg_tabs)).getCheckedRadioButtonId());
        assertTrue(shown(home.get()) instanceof RecordFragment);
    }

    @Test
    public void backTwiceExits() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into an exception so the JVM survives. checkPermission allows
        // everything else, including putting the previous manager back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager must be restored, or later tests would run with exit blocked.
            System.setSecurityManager(before);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void relativesFetchedAtStartWhenSignedIn() {
        String phone = TestSupport.signIn();
        RelativeMemberManager.getInstance().setRelatives(new ArrayList<>());
        Robolectric.buildActivity(HomeActivity.class).setup();
        List<?> relatives = RelativeMemberManager.getInstance().getRelatives();
        // The await watches the list object read right after start, so it passes only if that same
        // object gets filled.
        TestSupport.await(() -> !relatives.isEmpty());
        // The signed-in user's own phone is expected as the first relative's name.
        assertEquals(phone, RelativeMemberManager.getInstance().getRelatives().get(0).getName());
    }

    @Test
    public void urlExtraOpensThePage() {
        String url = StandInRunner.SERVER.url() + "/site/pages?view=user-agreement";
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        // A "url" extra makes HomeActivity start an ACTION_VIEW intent carrying exactly that URI.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(url), opened.getData());
    }
}
