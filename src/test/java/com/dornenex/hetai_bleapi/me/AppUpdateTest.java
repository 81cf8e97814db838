/*
 * Follows the app-update path against releases published on the runner's server. A restart of the
 * application stores the newest version, and the user tab's badge and update row read it. The
 * dialog's button starts UpdateService, which enqueues a download. completeDownload() plays the
 * system's download manager and broadcasts completion. The service then either starts the package
 * installer or, on an MD5 mismatch, resets the state and shows an error toast. The update state is
 * reset before each test.
 */
package com.dornenex.hetai_bleapi.me;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.HealthApplication;
import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.fragment.UserFragment;
import com.dornenex.hetai_bleapi.network.UpdateService;
import com.dornenex.hetai_bleapi.utils.SPUtils;
import com.dornenex.hetai_bleapi.wigdet.user.NormalDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class AppUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the update state is a static field: it outlives the application between tests
        HealthApplication.setUpdateState(HealthApplication.NO_UPDATE_DOWNLOAD);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the public Download folder lies inside external storage (the FileProvider's external-path)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * Each call builds a fresh host and fragment, so the tab reads the state stored at that
     * moment.
     */
    private View showTab() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UserFragment fragment = new UserFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** Starts the app again, as after the user closed it, and waits for the start's version check to be kept. */
    private void restartExpecting(String version) {
        // Calling onCreate again reruns the start's version check; the await waits until the
        // stored JSON names the expected version.
        app.onCreate();
        TestSupport.await(() -> SPUtils.getNetworkAppVersion().contains("\"version\":\"" + version + "\""));
    }

    @Test
    public void startKeepsTheNewestReleaseAndRowDownloadsItChecksMd5AndStartsInstaller() throws IOException {
        StandInRunner.SERVER.publish("app-releases", "9.9.7", "997", "Fixes", false, "health.apk",
                "old apk bytes".getBytes(StandardCharsets.UTF_8));
        restartExpecting("9.9.7");
        // the start's answer alone shows the "new version" badge, before any tap
        assertEquals(View.VISIBLE, showTab().findViewById(R.id.tv_new_version_sign).getVisibility());

        // a release published before the next start is the one the row offers after it
        StandInRunner.SERVER.publish("app-releases", "9.9.9", "999", "Faster and safer", false, "health.apk",
                "apk bytes".getBytes(StandardCharsets.UTF_8));
        restartExpecting("9.9.9");
        showTab().findViewById(R.id.fl_software_update).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Faster and safer", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        // Earlier started services are cleared, so the next one is the service started by the
        // dialog's button.
        shadowOf(app).clearStartedServices();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        // The service is created and started by hand; Robolectric does not run it from the started
        // intent.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        assertEquals(HealthApplication.UPDATE_DOWNLOADING, HealthApplication.getUpdateState());

        completeDownload();
        assertEquals(HealthApplication.UPDATE_DOWNLOAD_COMPLETE, HealthApplication.getUpdateState());
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer receives a content URI from the app's download FileProvider.
        assertEquals(app.getPackageName() + ".downloadProvider", installer.getData().getAuthority());
    }

    @Test
    public void md5MismatchFailsWithoutInstaller() throws IOException {
        StandInRunner.SERVER.publish("app-releases", "9.9.8", "998", "Fixes", false, "health.apk",
                "apk bytes".getBytes(StandardCharsets.UTF_8));
        // The intent is built directly, skipping the dialog. The md5 extra does not match the
        // served bytes, which must fail the check.
        Intent start = new Intent(app, UpdateService.class).putExtra("url", StandInRunner.SERVER.url()
                + "/files/app-releases/998/health.apk").putExtra("ver", "9.9.8").putExtra("md5", "0123456789abcdef0123456789abcdef");
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);

        completeDownload();
        assertEquals(HealthApplication.NO_UPDATE_DOWNLOAD, HealthApplication.getUpdateState());
        // This is the download error toast; no installer is started after the mismatch.
        assertEquals("文件下载出错，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Plays the system's part: fetches the enqueued file from the stand-in into its destination, then announces it. */
    private void completeDownload() throws IOException {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        // Exactly one request must be queued, so request 0 is the download under test.
        assertEquals(1, shadow.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(0));
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            // REPLACE_EXISTING lets a file from an earlier run be overwritten.
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        // The completion is handled by the app, so the caller waits until the state leaves
        // DOWNLOADING before asserting.
        TestSupport.await(() -> HealthApplication.getUpdateState() != HealthApplication.UPDATE_DOWNLOADING);
    }
}
