/*
 * Base for the app's screens. onCreate fixes portrait orientation, pan-style soft input, no title
 * bar and optional full screen, then inflates the subclass layout. After that it always calls the
 * hooks in this order: initRxBus, initVariables, initViews, doOnCreate. Pause and resume are
 * reported to MobclickAgent. tryOpenBluetooth asks for Bluetooth and coarse location permissions
 * and, if needed, for the adapter to be enabled; doOnBluetoothOpened then runs on the main thread
 * once the adapter is on.
 */
package com.dornenex.hetai_bleapi.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dornenex.hetai_bleapi.rxbus.Events;
import com.dornenex.hetai_bleapi.rxbus.RxBus;
import com.dornenex.hetai_bleapi.wigdet.WaitingDialog;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public abstract class BaseActivity extends RxAppCompatActivity {

    protected WaitingDialog waitingDialog;

    /**
     * When true, a RETURN_MAIN_ACTIVITY event finishes this screen; a subclass sets it to false to
     * stay open.
     */
    protected boolean listenClose = true;//自动监听finish事件

    @LayoutRes
    protected abstract int getLayoutRes();

    protected abstract void initViews();

    /**
     * Runs before initViews, so fields that the views depend on are ready by then.
     */
    protected void initVariables() {
    }

    /**
     * Read only once in onCreate, before setContentView; overriding it to return true gives a
     * full-screen window.
     */
    protected boolean needFullscreen() {
        return false;
    }

    protected void doOnCreate() {

    }

    protected void doOnBluetoothOpened() {

    }

    /**
     * Every subclass gets this subscription by default; each RETURN_MAIN_ACTIVITY event finishes
     * the screen unless listenClose is false.
     */
    protected void initRxBus() {
        RxBus.with(this)
                .setEvent(Events.RETURN_MAIN_ACTIVITY)
                .onNext(new Action1<Events<?>>() {
                    @Override
                    public void call(Events<?> events) {
                        if (listenClose) finish();
                    }
                })
                .create();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before setContentView, which is why this comes before
        // getLayoutRes is inflated.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//没有标题栏
        if (needFullscreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(getLayoutRes());

        // The first child of android.R.id.content is the root of the inflated layout; it is null
        // if the layout added nothing, and in that case the fitsSystemWindows step is skipped.
        ViewGroup content = ((ViewGroup) findViewById(android.R.id.content));
        View rootView = content.getChildAt(0);
        if (rootView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rootView.setFitsSystemWindows(true);
        }
        // Created before the hooks so that initVariables, initViews and doOnCreate can already use
        // the dialog.
        waitingDialog = new WaitingDialog(this);
        initRxBus();
        initVariables();
        initViews();
        doOnCreate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    protected void tryOpenBluetooth() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // If the permissions are denied, nothing happens and doOnBluetoothOpened
                        // is not called.
                        if (granted) {
                            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                // Request code 0 is the one that onActivityResult polls for.
                                startActivityForResult(enableBtIntent, 0);
                            } else {
                                // An empty Observable completes at once; observing it on the main
                                // thread makes doOnBluetoothOpened run on the UI thread, the same
                                // as on the polling path.
                                Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                                    @Override
                                    public void call() {
                                        doOnBluetoothOpened();
                                    }
                                }).subscribe();

                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Polling starts whatever resultCode says. The adapter is checked up to 10 times, one
        // second apart, so doOnBluetoothOpened fires within about 10 s or not at all. An
        // interrupted sleep does not count as a try.
        if (requestCode == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // wait up to 10 seconds for the adapter to turn on
                    int i = 0;
                    while (i < 10) {
                        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                            try {
                                Thread.sleep(1000);
                                i++;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        } else {
                            // The worker thread must not call UI code, so the hook is posted to
                            // the main thread the same way tryOpenBluetooth does.
                            Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                                @Override
                                public void call() {
                                    doOnBluetoothOpened();
                                }
                            }).subscribe();
                            break;
                        }
                    }

                }
            }).start();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
