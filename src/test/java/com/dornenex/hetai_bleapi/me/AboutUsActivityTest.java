/*
 * Hosts UserFragment in a bare AppCompatActivity and checks that its about row opens
 * AboutUsActivity. That screen, built from the same intent, must show "Version 1.0.0".
 */
package com.dornenex.hetai_bleapi.me;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.activity.user.AboutUsActivity;
import com.dornenex.hetai_bleapi.fragment.UserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class AboutUsActivityTest {

    @Test
    public void rowOpensAboutWithVersionName() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UserFragment tab = new UserFragment();
        // commitNow creates the fragment's view at once, so getView() is ready on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.getView().findViewById(R.id.fl_about_us).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), intent.getComponent().getClassName());

        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }
}
