/*
 * DFU service built on DfuBaseService whose notification target is this package's
 * NotificationActivity.
 */
package com.dornenex.hetai_bleapi.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
