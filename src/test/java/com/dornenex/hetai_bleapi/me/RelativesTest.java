/*
 * Drives the family-member screens under Robolectric against the server that StandInRunner sets
 * up. setUp signs in, grants storage access and opens RelativesActivity, then waits until the list
 * shows the account's single starting member. Each test goes from the list to RelativeEditActivity
 * through the intent the list started, works its fields and popups, and checks the outcome both on
 * screen and in RelativeMemberManager. The list fetches again when its controller is paused and
 * resumed, and awaitMembers polls the adapter count because the member requests complete
 * asynchronously. tearDown signs out so no login carries into the next test.
 */
package com.dornenex.hetai_bleapi.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.user.RelativeEditActivity;
import com.dornenex.hetai_bleapi.activity.user.RelativesActivity;
import com.dornenex.hetai_bleapi.adapter.abslistview.ViewHolder;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.wigdet.LongPressDialog;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class RelativesTest {

    /**
     * Built in setUp and kept for the whole test; pausing and resuming it makes the list load its
     * members again.
     */
    private ActivityController<RelativesActivity> list;

    @Before
    public void setUp() {
        TestSupport.signIn();
        // Granted up front so that choosing the gallery in the avatar popup can go on to the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        list = Robolectric.buildActivity(RelativesActivity.class).setup();
        // The account starts with exactly one member, so waiting for one row ensures the first
        // load has finished before any test clicks.
        awaitMembers(1);
    }

    @After
    public void tearDown() {
        TestSupport.signOut();
    }

    private ListView rows() {
        return (ListView) list.get().findViewById(R.id.lv_relatives);
    }

    /**
     * Polls until the adapter reports exactly count rows, so a reload that has not yet replaced
     * the old rows is not mistaken for the new state.
     */
    private void awaitMembers(int count) {
        TestSupport.await(() -> rows().getAdapter().getCount() == count);
    }

    /**
     * Checks that the list targeted RelativeEditActivity, then builds that screen from the same
     * intent so whatever extras the list added reach it.
     */
    private RelativeEditActivity open(Intent intent) {
        assertEquals(RelativeEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RelativeEditActivity.class, intent).setup().get();
    }

    /**
     * Opens the picker popup behind the given button and accepts it through tv_confirm, keeping
     * whatever value the picker starts on; the popup is found as the application's latest popup
     * window.
     */
    private static void confirmPopup(RelativeEditActivity edit, int button) {
        edit.findViewById(button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * Calls the long-click listener directly, passing the position also as the row id, then
     * expects a LongPressDialog and presses its delete entry.
     */
    private void longPressDelete(int position) {
        ListView rows = rows();
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(position), position, position);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LongPressDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
    }

    @Test
    public void addsEditsAndDeletesMembers() throws IOException {
        // add: name, sex, birthday, height, level and an avatar from the gallery through uCrop
        list.get().findViewById(R.id.iv_add).performClick();
        RelativeEditActivity edit = open(shadowOf(list.get()).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.et_name)).setText("Grandma");
        // Choosing female is what later stores the sex as "0".
        edit.findViewById(R.id.v_female_click).performClick();
        confirmPopup(edit, R.id.btn_birthday);
        confirmPopup(edit, R.id.btn_height);
        // The second level button ends up stored as catalog "1", as asserted after saving.
        edit.findViewById(R.id.rb_level_2).performClick();
        edit.findViewById(R.id.civ_avatar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.l_gallery).performClick();
        // The gallery request appears only after the popup's handling finishes, so wait until an
        // activity-for-result request is queued.
        TestSupport.await(() -> shadowOf(edit).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        File picked = new File(edit.getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        // Returning the file's URI as the picker's result makes the editor start the uCrop request
        // read on the next line.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // uCrop does not run here, so the test writes the cropped image itself at the output path
        // the editor asked for, then returns that URI as the crop result.
        writeJpeg(new File(out.getPath()));
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        ImageView avatar = (ImageView) edit.findViewById(R.id.civ_avatar);
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso's batches run on the fake clock
            return TestSupport.showsLoadedImage(avatar);
        });
        edit.findViewById(R.id.tv_save).performClick();
        // The editor finishing is the sign that the save went through.
        TestSupport.await(edit::isFinishing);
        List<RelativeMemberEntity> members = RelativeMemberManager.getInstance().getRelatives();
        // Two members now: the starting one at index 0 and the new one appended at index 1.
        assertEquals(2, members.size());
        RelativeMemberEntity added = members.get(1);
        assertEquals("Grandma", added.getName());
        assertEquals("0", added.getSex());
        assertEquals("1", added.getCatalog());
        // The avatar is stored as a server URL under /files/relatives/, which shows the cropped
        // file was uploaded as part of saving.
        assertTrue(added.getAvatar().startsWith(StandInRunner.SERVER.url() + "/files/relatives/"));

        // back on the list: tap the new member to edit it
        list.pause().resume();
        awaitMembers(2);
        ListView rows = rows();
        // Row 1 is the member just added; clicking it opens the editor for that member.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        RelativeEditActivity change = open(shadowOf(list.get()).getNextStartedActivity());
        ((EditText) change.findViewById(R.id.et_name)).setText("Nana");
        change.findViewById(R.id.tv_save).performClick();
        TestSupport.await(change::isFinishing);
        // Looking the member up by its id confirms that the edit changed the existing entry rather
        // than adding another.
        assertEquals("Nana", RelativeMemberManager.getInstance().getRelative(added.getId()).getName());

        // four members: no more can be added
        for (String name : new String[]{"Grandpa", "Uncle"}) {
            TestSupport.Recorder<RelativeMemberEntity> saved = new TestSupport.Recorder<>();
            // Two more members are added straight through the API, bringing the count to four
            // without going through the screens.
            HeathMethods.getInstance().addRelative(saved, name, 1, "1950-01-01", 170, 2, null);
            saved.await();
        }
        list.pause().resume();
        awaitMembers(4);
        assertEquals(View.GONE, list.get().findViewById(R.id.iv_add).getVisibility());
        // a row scrolled away is reused for another member: its holder moves to that position
        View reused = rows().getAdapter().getView(3, rows().getAdapter().getView(0, null, rows()), rows());
        assertEquals(3, ((ViewHolder) reused.getTag()).getPosition());

        // long press → delete
        longPressDelete(1);
        // Deleting one of four leaves three, and the add button comes back.
        awaitMembers(3);
        assertEquals("家庭成员删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(null, RelativeMemberManager.getInstance().getRelative(added.getId()));
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.iv_add).getVisibility());
    }

    @Test
    public void lastMemberIsNotDeleted() {
        // The id of the only member is kept to check it survives the attempted delete.
        String id = RelativeMemberManager.getInstance().getRelatives().get(0).getId();
        longPressDelete(0);
        // Deleting the only member is refused with this toast.
        assertEquals("家庭成员不能少于1人", ShadowToast.getTextOfLatestToast());
        list.pause().resume();
        awaitMembers(1);
        // After a reload, the same member is still the first and only entry.
        assertEquals(id, RelativeMemberManager.getInstance().getRelatives().get(0).getId());
    }

    @Test
    public void photoTakenWhileTheScreenWasRecreatedIsCropped() {
        // Camera permission is granted so that the camera choice starts the capture activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        list.get().findViewById(R.id.iv_add).performClick();
        ActivityController<RelativeEditActivity> edit = Robolectric.buildActivity(RelativeEditActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup();
        edit.get().findViewById(R.id.civ_avatar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.l_camera).performClick();
        TestSupport.await(() -> shadowOf(edit.get()).peekNextStartedActivityForResult() != null);
        // Only the request code is kept; the result is delivered after recreation, as the system
        // would deliver it to the new instance.
        int camera = shadowOf(edit.get()).getNextStartedActivityForResult().requestCode;
        // the system recreates the screen while the camera app is in front
        edit.recreate();
        // The result carries no data, so the recreated editor has to find the photo without the
        // intent; the test passes only if it then starts uCrop with UCrop.REQUEST_CROP.
        shadowOf(edit.get()).callOnActivityResult(camera, Activity.RESULT_OK, null);
        assertEquals(UCrop.REQUEST_CROP, shadowOf(edit.get()).getNextStartedActivityForResult().requestCode);
    }

    /**
     * Writes a real 600 by 600 JPEG at quality 90, so code that reads the file gets a decodable
     * image rather than an empty file.
     */
    private static void writeJpeg(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
