package com.dornenex.hetai_bleapi.device.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * DFU service whose progress notification opens {@link NotificationActivity}.
 */
public class DfuService extends DfuBaseService {
    /**
     * Notification taps open NotificationActivity, which decides whether the app task has to be
     * rebuilt.
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
