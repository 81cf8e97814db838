/*
 * A Robolectric test that starts TestActivity with an intent whose data points at the wave
 * drawable, and checks that the activity's ImageView ends up showing that drawable.
 */
package com.dornenex.hetai_bleapi.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.activity.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class TestActivityTest {

    /** An android.resource URI: file and content URIs need java.io opened to Robolectric on this JDK. */
    @Test
    public void showsImageOfStartingIntent() {
        Context app = RuntimeEnvironment.getApplication();
        Uri image = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.drawable.wave);
        Intent start = new Intent(app, TestActivity.class).setData(image);
        // Resolving the intent checks that the manifest the runner loads declares TestActivity.
        assertNotNull(app.getPackageManager().resolveActivity(start, 0));
        // setup() runs the activity through create, start and resume, so the layout is inflated
        // and the image is set before the view is looked up.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, start).setup().get();
        ImageView shown = activity.findViewById(R.id.iv_show);
        // A Drawable cannot be compared with a resource id directly, so the shadow reports which
        // resource the shown drawable was created from.
        assertEquals(R.drawable.wave, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }
}
