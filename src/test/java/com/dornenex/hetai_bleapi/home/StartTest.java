/*
 * Starts the app the way a launcher does: the package manager's launch intent names the manifest's
 * launcher activity, which is built from that class name. The test waits for the ad cards, prints
 * the visible view tree and saves a screenshot, then checks that HomeActivity opened with four
 * tabs, each label visible, and the home tab checked. Native graphics mode lets view.draw() paint
 * real pixels. The qualifiers give a 360×640 dp screen at xhdpi, which is 720×1280 px.
 */
package com.dornenex.hetai_bleapi.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.HealthApplication;
import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start, as its host does it: HealthApplication, then the manifest's launcher activity.
 * Prints the visible views and writes a screenshot to target/start/home.png.
 */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherActivityShowsTheFourTabs() throws Exception {
        HealthApplication app = (HealthApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View card = activity.findViewById(R.id.vp_card);
        // The cards appear only after the ads answer, so the description and screenshot show the
        // loaded screen.
        TestSupport.await(() -> card.getVisibility() == View.VISIBLE);

        View decor = activity.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder();
        describe(decor, "", screen);
        System.out.println("Launched " + activity.getClass().getName() + ":\n" + screen);
        File png = new File("target/start/home.png").getAbsoluteFile();
        screenshot(decor, png);
        System.out.println("Screenshot: " + png);

        assertEquals(HomeActivity.class, activity.getClass());
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.rg_tabs);
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            // Each tab's label must appear quoted in the description, which holds only text views
            // that are shown and on screen.
            assertTrue(screen.toString().contains("\"" + ((TextView) tabs.getChildAt(i)).getText() + "\""));
        }
        assertEquals(R.id.tab_home, tabs.getCheckedRadioButtonId());
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // Hidden or off-screen views are skipped along with their whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        // App resource ids lie above 0x7f000000; framework ids and generated ids are left unnamed,
        // since they fall below it.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        // Text wins over content description; a view with neither is listed by class and id only.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view.getContentDescription() != null) {
            out.append(" [").append(view.getContentDescription()).append(']');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    private static void screenshot(View view, File png) throws IOException {
        // The bitmap takes the decor's laid-out size, which comes from the qualifiers' screen.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
