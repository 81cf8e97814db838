/*
 * Shows the image at the launching intent's data URI in iv_show.
 */
package com.dornenex.hetai_bleapi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.dornenex.hetai_bleapi.R;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);
        ((ImageView) findViewById(R.id.iv_show)).setImageURI(getIntent().getData());
    }
}
