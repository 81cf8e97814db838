package com.dornenex.hetai_bleapi.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.user.view.LoginActivity;
import com.facebook.internal.FacebookInitProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotec.usercenter.sdk.UserCenterSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.dornenex.hetai_bleapi.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests share: the platform's part of the app's start, and the login screen. */
final class Accounts {

    private Accounts() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs the manifest's FacebookInitProvider, as the platform does at process start. */
    static void installFacebookProvider() {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    /** The account SDK's start as HealthApplication.onCreate runs it (a restart of the app). */
    static void restartSdk() throws PackageManager.NameNotFoundException {
        ApplicationInfo info = app().getPackageManager().getApplicationInfo(app().getPackageName(), PackageManager.GET_META_DATA);
        UserCenterSDK.init(app(), info.metaData.getInt("SERVER_MODE", 1), info.metaData.getString("CLIENT_ID"),
                info.metaData.getString("CLIENT_SECRET"), false);
    }

    /** Puts another app on the device. */
    static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** A logged-out LoginActivity on screen, started with the given intent (or plainly). */
    static LoginActivity loginScreen(Intent intent) {
        TestSupport.signOut();
        installFacebookProvider();
        return Robolectric.buildActivity(LoginActivity.class,
                intent != null ? intent : new Intent(app(), LoginActivity.class)).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the login screen to close and checks it closed with RESULT_OK, logged in. */
    static void awaitLoggedIn(Activity login) {
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(true, UserCenterSDK.isLogin());
    }

    /** POSTs JSON to the stand-in's account service as another app would; returns the answer. */
    static JsonObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandInRunner.SERVER.url() + "/account/v1/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
