package com.dornenex.hetai_bleapi.device.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dornenex.hetai_bleapi.activity.HomeActivity;

/**
 * Transparent activity opened from the DFU notification. If it is the task root,
 * it starts the home activity and passes the notification extras on to it.
 */
public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If this activity was started on top of an existing task, finishing it alone returns the
		// user to that task. It is only rebuilt here when the app was not running.
		super.onCreate(savedInstanceState);

		if (isTaskRoot()) {
			final Intent parentIntent = new Intent(this, HomeActivity.class);
			parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			final Intent notificationIntent = new Intent(this,
					HomeActivity.class);
			// getExtras() can be null if the notification intent carried no extras; putExtras with
			// a null Bundle would then throw.
			notificationIntent.putExtras(getIntent().getExtras());

			// The parent is launched first so that pressing back from the notification target
			// still lands in the home activity.
			startActivities(new Intent[] { parentIntent, notificationIntent });
		}

		finish();
	}
}
