/*
 * Exercises UserInfoEditActivity for a signed-in account: the nickname dialog and the pop-ups of
 * the profile rows, an avatar picked from the gallery and cropped with UCrop, the camera path
 * across a recreation of the screen, and logout. NATIVE graphics mode lets Bitmap really encode
 * JPEG, which the avatar steps need in order to write files of a known large size. Each edit is
 * checked by awaiting the row's text, because the text changes only after an asynchronous answer,
 * and the profile held in UserCenterSDK is compared afterwards.
 */
package com.dornenex.hetai_bleapi.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.user.view.UserInfoEditActivity;
import com.dornenex.hetai_bleapi.utils.login.LoginInterceptor;
import com.yalantis.ucrop.UCrop;
import com.zennotec.usercenter.sdk.UserCenterSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import static com.dornenex.hetai_bleapi.TestSupport.await;
import static com.dornenex.hetai_bleapi.account.Accounts.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoEditActivityTest {

    /**
     * Only editsTheProfileAndAvatarThenLogsOut sets screen, and text and confirmPopup read it, so
     * it must be set before either is called.
     */
    private UserInfoEditActivity screen;

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the row's pop-up and confirms what it offers. */
    private void confirmPopup(int row) {
        screen.findViewById(row).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // Confirming takes whatever the pop-up has selected by default; the test expects Male, a
        // birthday 25 years back, 175cm and 70kg.
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
    }

    /** A photo of noise, which JPEG cannot make small. */
    private static File picture(File file, int size) throws Exception {
        // Seeding with the size makes each size give the same picture every time, and every pixel
        // is a random colour at full alpha.
        Random random = new Random(size);
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Noise keeps a quality-100 JPEG large, which the 100 KiB checks below depend on.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Test
    public void photoTakenWhileTheScreenWasRecreatedIsCropped() {
        TestSupport.signIn();
        // Granting the camera permission up front lets the camera item start the camera instead of
        // asking for permission.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<UserInfoEditActivity> edit = Robolectric.buildActivity(UserInfoEditActivity.class).setup();
        edit.get().findViewById(R.id.iv_user_avatar).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.l_camera).performClick();
        // The start is awaited because it may happen on a later pass of the main looper.
        await(() -> shadowOf(edit.get()).peekNextStartedActivityForResult() != null);
        int camera = shadowOf(edit.get()).getNextStartedActivityForResult().requestCode;
        // the system recreates the screen while the camera app is in front
        edit.recreate();
        shadowOf(edit.get()).callOnActivityResult(camera, Activity.RESULT_OK, null);
        assertEquals(UCrop.REQUEST_CROP, shadowOf(edit.get()).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void editsTheProfileAndAvatarThenLogsOut() throws Exception {
        String phone = TestSupport.signIn();
        LoginInterceptor.interceptor(app(), app().getPackageName() + LoginInterceptor.USER_INFO_EDIT, null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(UserInfoEditActivity.class.getName(),
                app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        screen = Robolectric.buildActivity(UserInfoEditActivity.class, intent).setup().get();
        // The account row masks the phone as its first three digits, four stars and the digits
        // from index 7, so 13900000012 shows as 139****0012.
        await(() -> text(R.id.tv_account).equals(phone.substring(0, 3) + "****" + phone.substring(7)));

        screen.findViewById(R.id.rl_nickname).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_nickname)).setText("Nick");
        dialog.findViewById(R.id.btn_confirm).performClick();
        await(() -> text(R.id.tv_nickname).equals("Nick"));
        confirmPopup(R.id.rl_sex);
        await(() -> text(R.id.tv_sex).equals("Male"));
        confirmPopup(R.id.rl_birthday);
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -25);
        // The expected birthday is today's date 25 years back, formatted yyyy-MM-dd.
        String birthday = new SimpleDateFormat("yyyy-MM-dd").format(born.getTime());
        await(() -> text(R.id.tv_birthday).equals(birthday));
        confirmPopup(R.id.rl_height);
        await(() -> text(R.id.tv_height).equals("175cm"));
        confirmPopup(R.id.rl_weight);
        await(() -> text(R.id.tv_weight).equals("70kg"));
        assertEquals("Nick", UserCenterSDK.getUserInfo().getProfile().getNickname());
        assertEquals(birthday, UserCenterSDK.getUserInfo().getProfile().getBirthday());

        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.iv_user_avatar).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.l_gallery).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A 300 by 300 noise JPEG in the cache directory is returned as the picked image, and the
        // screen is expected to start UCrop next.
        Uri picked = Uri.fromFile(picture(new File(screen.getCacheDir(), "picked.jpg"), 300));
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The test writes the cropped file itself at the output path given to UCrop, as a 500 by
        // 500 noise JPEG that must exceed 100 KiB.
        assertTrue(picture(new File(cropped.getPath()), 500).length() > 100 * 1024);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // String.valueOf turns a null avatar into "null", so the wait goes on until the avatar is
        // a URL on the server.
        await(() -> String.valueOf(UserCenterSDK.getUserInfo().getAvatar()).startsWith(StandInRunner.SERVER.url()));
        // After the upload, the file at the crop path must be 100 KiB or less, so the app has made
        // it smaller in place.
        assertTrue(new File(cropped.getPath()).length() <= 100 * 1024);

        screen.findViewById(R.id.btn_logout).performClick();
        // Confirming the logout dialog ends the session and closes the screen straight away, with
        // no await.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertFalse(UserCenterSDK.isLogin());
        assertTrue(screen.isFinishing());
    }
}
