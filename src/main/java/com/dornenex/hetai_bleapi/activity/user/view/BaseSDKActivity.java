/*
 * Gives each account screen one waiting dialog, built in onCreate and shown or dismissed through
 * two guarded calls; the parent class binds Rx subscriptions to the activity lifecycle.
 */
package com.dornenex.hetai_bleapi.activity.user.view;

import android.os.Bundle;

import com.dornenex.hetai_bleapi.wigdet.WaitingDialog;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

/**
 * Base of the account screens: holds the waiting dialog behind showWaiting / hiddenWaiting.
 */
public class BaseSDKActivity extends RxAppCompatActivity {

    protected WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, so a show or hide call made before this finds null and does
        // nothing.
        waitingDialog = new WaitingDialog(this);
    }

    public void showWaiting() {
        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }

    public void hiddenWaiting() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }
}
