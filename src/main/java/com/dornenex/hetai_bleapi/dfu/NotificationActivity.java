/*
 * Started from the DFU notification, this activity always finishes at once; when it is its task's
 * root, it first starts two HomeActivity entries, the second carrying the notification's extras.
 */
package com.dornenex.hetai_bleapi.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dornenex.hetai_bleapi.activity.HomeActivity;

public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isTaskRoot()) {
			final Intent parentIntent = new Intent(this, HomeActivity.class);
			parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			final Intent notificationIntent = new Intent(this,
					HomeActivity.class);
			notificationIntent.putExtras(getIntent().getExtras());

			startActivities(new Intent[] { parentIntent, notificationIntent });
		}

		finish();
	}
}
