/*
 * Tests the account tab, UserFragment, hosted alone in a plain AppCompatActivity: what it shows
 * signed out and signed in, changing the avatar from the gallery through uCrop to an upload,
 * logging out, and the screens its rows open. Each test sets the login state first and only then
 * calls showTab. showTab fills host and fragment, which the tests then use to read started
 * activities and to deliver results. tearDown signs out after every test.
 */
package com.dornenex.hetai_bleapi.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.user.view.LoginActivity;
import com.dornenex.hetai_bleapi.activity.user.view.ModifyPasswordActivity;
import com.dornenex.hetai_bleapi.activity.user.view.UserInfoEditActivity;
import com.dornenex.hetai_bleapi.fragment.UserFragment;
import com.yalantis.ucrop.UCrop;
import com.zennotec.usercenter.sdk.UserCenterSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class UserFragmentTest {

    /**
     * Set by showTab; started activities are read from this host because the tab starts them
     * through it.
     */
    private AppCompatActivity host;
    private UserFragment fragment;

    @After
    public void tearDown() {
        TestSupport.signOut();
    }

    /** Hosts the tab in a plain activity, as HomeActivity does through its tab adapter. */
    private View showTab() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new UserFragment();
        // commitNow runs the transaction at once, so the fragment's view exists when getView is
        // called on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private TextView account(View tab) {
        return (TextView) tab.findViewById(R.id.tv_account);
    }

    @Test
    public void loggedOutShowsNotLoggedInAndHeadOpensLogin() {
        TestSupport.signOut();
        View tab = showTab();
        assertEquals(host.getString(R.string.not_login), account(tab).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.btn_logout).getVisibility());
        tab.findViewById(R.id.iv_head).performClick();
        // With no login, tapping the head opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInShowsMaskedPhoneUploadsAvatarAndLogsOut() throws IOException {
        // signIn returns the account's phone number, which is used to build the expected masked
        // text.
        String phone = TestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        View tab = showTab();
        // The characters at index 3 to 6 become four stars; for an eleven-character number, the
        // first three and the last four stay visible.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), account(tab).getText().toString());

        // head → popup → gallery
        tab.findViewById(R.id.iv_head).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.l_gallery).performClick();
        TestSupport.await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
        // The gallery is requested with ACTION_GET_CONTENT, and the test answers with a file URI
        // of its own JPEG.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picked = new File(host.getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // uCrop
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        // Answering the picker makes the tab start the crop with UCrop.REQUEST_CROP.
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // uCrop is not run, so the test writes the output file itself before handing the result
        // on.
        writeJpeg(new File(out.getPath()));
        // HomeActivity hands the activity's results to this tab
        fragment.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        // The upload finishes asynchronously; the stored avatar becoming a server URL under
        // /files/avatars/ marks it done, and String.valueOf turns a still-null avatar into "null"
        // so the check keeps waiting instead of throwing.
        TestSupport.await(() -> String.valueOf(UserCenterSDK.getUserInfo().getAvatar()).startsWith(StandInRunner.SERVER.url() + "/files/avatars/"));
        ImageView head = (ImageView) tab.findViewById(R.id.iv_head);
        // Picasso batches its results on the fake clock: let time pass while waiting
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return TestSupport.showsLoadedImage(head);
        });

        tab.findViewById(R.id.btn_logout).performClick();
        // btn_right confirms the logout dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertFalse(UserCenterSDK.isLogin());
        // The account line returns to the not-logged-in text on the same view, without the tab
        // being rebuilt.
        assertEquals(host.getString(R.string.not_login), account(tab).getText().toString());
    }

    @Test
    public void accountOpensUserInfoEditAndPasswordRowOpensModifyPassword() {
        TestSupport.signIn();
        View tab = showTab();
        account(tab).performClick();
        assertEquals(UserInfoEditActivity.class.getName(), screenOf(shadowOf(host).getNextStartedActivity()));
        tab.findViewById(R.id.fl_reset_password).performClick();
        assertEquals(ModifyPasswordActivity.class.getName(), screenOf(shadowOf(host).getNextStartedActivity()));
    }

    /**
     * Resolves the intent through the package manager, so the check holds whether the intent names
     * its class directly or is matched by its action.
     */
    private String screenOf(Intent intent) {
        return host.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    /**
     * Same JPEG writer as the relatives test: 600 by 600 at quality 90.
     */
    private static void writeJpeg(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
