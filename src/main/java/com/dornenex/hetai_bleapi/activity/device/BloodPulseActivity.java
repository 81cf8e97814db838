/*
 * Drives the blood pressure measuring screen for a Bluetooth cuff: it switches between a
 * disconnected panel and a connected panel, shows live and final readings, and offers device
 * reset, calibration and firmware update. Connection starts in tryConnectDevice, which asks for
 * location permission and starts a device search; the device state listener then calls
 * setConnectStatus, which registers this activity under the key "bloodpulse" for data callbacks.
 * Device callbacks are moved onto the main thread before they touch views, and they lead from
 * startMeasure on the first live reading to endMeasure, which shows the result, uploads it when
 * logged in and arms a ten second timer. A newer firmware found by checkVersion shows the update
 * icon, which leads through tryUpdate and gotoDownload to a DFU transfer whose progress listener
 * drives the dialog. The isUpdating flag is the shared state that freezes connection handling and
 * listener changes while a transfer runs.
 */
package com.dornenex.hetai_bleapi.activity.device;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AbstractAnimatedDrawable;
import com.dornenex.hetai_bleapi.HealthApplication;
import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.BaseActivity;
import com.dornenex.hetai_bleapi.device.BloodPressureDevice;
import com.dornenex.hetai_bleapi.device.Device;
import com.dornenex.hetai_bleapi.device.DeviceService;
import com.dornenex.hetai_bleapi.device.dfu.DfuService;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.network.entity.LatestRomVersionEntity;
import com.dornenex.hetai_bleapi.network.request.DownloadMethods;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.BloodPressureUtils;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.wigdet.MeasureValueView;
import com.dornenex.hetai_bleapi.wigdet.ProgressBarDialog;
import com.dornenex.hetai_bleapi.wigdet.WaitingDialog;
import com.dornenex.hetai_bleapi.wigdet.user.NormalDialog;
import com.zennotec.services.bluetooth.BluetoothScanner;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.tools.AppToast;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import pl.droidsonroids.gif.GifImageView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Receives device data only while registered through registerListener, which happens on connect
 * and not during a firmware update.
 */
public class BloodPulseActivity extends BaseActivity implements BloodPressureDevice.DataListener {
    /**
     * Pending ten second timer armed by endMeasure; startMeasure unsubscribes it so it cannot hide
     * a new measurement, and onDestroy cancels it.
     */
    private Subscription uiTimer;
    private WaitingDialog waitingDialog;
    private ProgressBarDialog progressBarDialog;
    /**
     * True while the measuring layout is shown; onBloodPressure checks it so only the first live
     * reading switches layouts, and setConnectStatus and endMeasure reset it to false.
     */
    private boolean isMeasuringUI=false;
    private RelativeLayout mRlDisconnect;
    private RelativeLayout mRlConnect;
    private RelativeLayout mRlWaveAnim;
    private SimpleDraweeView mSdvWave;
    private LinearLayout mLlResultShow;
    private ImageView mIvResultIcon;
    private TextView mTvResultText;
    private MeasureValueView mMvSystolic;
    private MeasureValueView mMvDiastolic;
    private MeasureValueView mMvPulse;
    private ImageView mIvBattery;
    private ImageView mIvValue;
    private GifImageView mGivAnim;
    private RelativeLayout mRlFunction;
    private TextView mTvReset;
    private TextView mTvCalibration;
    private Animation animation1;
    private Animation animation2;
    private AbstractAnimatedDrawable animatedDrawable;
    private Button mBtnResearch;
    private ImageView mIvBack;
    private ImageView mIvUpdate;
    /**
     * Version name and download URL of the newer firmware, filled in by checkVersion and read when
     * the user confirms the update in tryUpdate.
     */
    private String latestRomVersion;
    private String latestRomUrl;
    /**
     * Set in startDfuService and cleared on DFU completion, abort, error or a failed download;
     * while it is true, setConnectStatus, registerListener, unregisterListeners and the state
     * listener all do nothing.
     */
    private boolean isUpdating=false;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_blood_pluse;
    }

    @Override
    protected void initViews() {
        // Shown while a device search runs; it is closed by the state listener on connect, by the
        // scan timeout listener, or by the user cancelling it.
        waitingDialog=new WaitingDialog(this);
        waitingDialog.setMessage(getResources().getString(R.string.msg_connecting_device));
        mRlDisconnect=findViewById(R.id.rl_disconnect);
        mBtnResearch=findViewById(R.id.btn_research);
        mIvBack=findViewById(R.id.iv_back);
        mIvUpdate=findViewById(R.id.iv_update);
        mIvUpdate.setVisibility(View.GONE);
        mRlConnect=findViewById(R.id.rl_connect);
        mRlWaveAnim=findViewById(R.id.rl_wave_anim);
        mSdvWave=findViewById(R.id.sdv_wave);
        mLlResultShow=findViewById(R.id.ll_result_show);
        mIvResultIcon=findViewById(R.id.iv_result_icon);
        mTvResultText=findViewById(R.id.tv_result_text);
        mMvDiastolic=findViewById(R.id.mv_diastolic);
        mMvSystolic=findViewById(R.id.mv_systolic);
        mMvPulse=findViewById(R.id.mv_pulse);
        mIvBattery=findViewById(R.id.iv_battery);
        // Battery icon starts at level 100 until onBattery reports the device's own level.
        mIvBattery.setImageLevel(100);
        mIvValue=findViewById(R.id.iv_value);
        mGivAnim=findViewById(R.id.giv_anim);
        mRlFunction=findViewById(R.id.rl_funcation);
        mTvReset=findViewById(R.id.iv_reset);
        mTvCalibration=findViewById(R.id.iv_calibration);

        animation1= AnimationUtils.loadAnimation(getBaseContext(), R.anim.anim_one);
        animation2= AnimationUtils.loadAnimation(getBaseContext(), R.anim.anim_two);
        // Both loaded animations are given a duration of 10000 ms, that is 10 seconds.
        animation1.setDuration(10000);
        animation2.setDuration(10000);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnResearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the same Bluetooth opening path that doOnCreate uses when no device is
                // connected.
                tryOpenBluetooth();
            }
        });
        mTvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset needs confirmation: only the right (OK) button sends the reset command,
                // and its outcome arrives later through onResetOver.
                final NormalDialog normalDialog=new NormalDialog(BloodPulseActivity.this,BloodPulseActivity.this.getResources().getString(R.string.str_reset)
                        ,getResources().getString(R.string.str_reset_content),getResources().getString(android.R.string.cancel),getResources().getString(android.R.string.ok));
                normalDialog.setCancelable(true);
                normalDialog.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        normalDialog.dismiss();
                    }
                });
                normalDialog.setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BloodPressureDevice.getInstance().doReset();
                        normalDialog.dismiss();
                    }
                });
                normalDialog.show();


            }
        });
        mTvCalibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(getBaseContext(),CalibrationActivity.class);
                startActivity(intent);
            }
        });
        mIvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryUpdate();
            }
        });
        progressBarDialog=new ProgressBarDialog(this);
        // Cancelling the connecting dialog gives up on the connection: the disconnected panel is
        // shown and the data listener is removed.
        waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                setConnectStatus(false);
                unregisterListeners();
            }
        });

        //设置GIF动画
        Resources resources = this.getResources();
        String uriString = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                resources.getResourcePackageName( R.drawable.wave   )
                + '/' + resources.getResourceTypeName( R.drawable.wave  )
                + '/' + resources.getResourceEntryName( R.drawable.wave   );
         Uri uri = Uri.parse( uriString );
         AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri( uri )
                .setAutoPlayAnimations( true )
                .build();
        // Auto-play starts the wave once it loads; other methods later stop or restart it through
        // the controller's Animatable, which can be null before the image has loaded, hence their
        // null checks.
        mSdvWave.setController( controller );
    }


    @Override
    protected void doOnBluetoothOpened() {

        // Reached once Bluetooth is on, so the device search can begin.
        tryConnectDevice();

    }

    @Override
    protected void doOnCreate() {
        // Already connected: the connected panel is built directly, a firmware version other than
        // -1 is compared with the server's, and a measurement already running puts the UI straight
        // into measuring mode.
        if(BloodPressureDevice.getInstance().isConnect()){
            setConnectStatus(true);
            if(BloodPressureDevice.getInstance().getVersion()!=-1){
                checkVersion(BloodPressureDevice.getInstance().getVersion());
            }
            if(BloodPressureDevice.getInstance().isMeasuring()){
                startMeasure();
            }
        }else {
            setConnectStatus(false);
            tryOpenBluetooth();
            // When the search times out without a device, the connecting dialog closes and the
            // disconnected panel stays.
            HealthApplication.deviceService.setListener(new DeviceService.ScanTimeoutListener() {
                @Override
                public void onTimeout() {
                    waitingDialog.dismiss();
                    setConnectStatus(false);
                }
            });
        }
        super.doOnCreate();
    }


    /**
     * Switches between the connected and disconnected panels and adds or removes the data listener
     * to match; the whole call is ignored while an update runs, so DFU callbacks must clear
     * isUpdating before calling it.
     */
    private void setConnectStatus(boolean isConnected) {
        if (!isUpdating){
            // Measuring state is dropped on both connect and disconnect, so the next live reading
            // starts the measuring layout afresh.
            isMeasuringUI =false;
            if(isConnected){
                mRlDisconnect.setVisibility(View.GONE);
                mRlConnect.setVisibility(View.VISIBLE);
                initConnectUI();
                registerListener();
            }else {
                mRlDisconnect.setVisibility(View.VISIBLE);
                mRlConnect.setVisibility(View.GONE);
                mIvUpdate.setVisibility(View.GONE);
                // A search still running is stopped so a disconnect does not leave the scanner
                // active.
                if(BluetoothScanner.isScanning()){
                    HealthApplication.deviceService.stopSearch();
                }
                unregisterListeners();
            }
        }
    }

    /**
     * Puts the connected panel in its idle look: wave hidden and stopped, result hidden, all three
     * values shown as "00", and the reset and calibration buttons visible.
     */
    private void initConnectUI() {
        mRlWaveAnim.setVisibility(View.GONE);
        if(mSdvWave.getController().getAnimatable()!=null&& mSdvWave.getController().getAnimatable().isRunning()){
            mSdvWave.getController().getAnimatable().stop();
        }
        mLlResultShow.setVisibility(View.GONE);
        mMvDiastolic.setValue("00");
        mMvSystolic.setValue("00");
        mMvPulse.setValue("00");
        mIvValue.setImageResource(R.drawable.ic_value_normal);
        mIvValue.setVisibility(View.VISIBLE);
        mGivAnim.setVisibility(View.GONE);
        mRlFunction.setVisibility(View.VISIBLE);


    }

    /**
     * The key must match the one used in registerListener, or the removal will not find this
     * activity.
     */
    private void unregisterListeners() {
        if(!isUpdating)
            BloodPressureDevice.getInstance().removeListener("bloodpulse");
    }

    private void registerListener() {
        if(!isUpdating)
        BloodPressureDevice.getInstance().addDataListener("bloodpulse",this);
    }

    /**
     * Only acts when the default adapter is enabled. The empty Observable completes at once and
     * observeOn moves that completion to the main thread, so the permission request and dialog
     * start on the UI thread. If coarse location is denied, nothing else happens and no search
     * starts.
     */
    public void tryConnectDevice() {
        if (BluetoothAdapter.getDefaultAdapter().isEnabled())
            Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                @Override
                public void call() {
                    // Skips the work if the activity is destroyed or finishing by the time the
                    // main thread runs this action.
                    if(BloodPulseActivity.this==null||BloodPulseActivity.this.isDestroyed()||BloodPulseActivity.this.isFinishing())return;
                    new RxPermissions(BloodPulseActivity.this).request(Manifest.permission.ACCESS_COARSE_LOCATION)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean granted) {
                                    if(granted){
                                        if(waitingDialog!=null){
                                            waitingDialog.show();
                                        }
                                        // The connection result comes back through the state
                                        // listener's onConnectStateChanged, which also closes the
                                        // waiting dialog on connect.
                                        HealthApplication.deviceService.startSearch(1);
                                    }
                                }
                            });

                }
            }).subscribe();
    }

    /**
     * Live readings during a measurement. The first reading while isMeasuringUI is false switches
     * to the measuring layout; each reading updates the three numbers, e.g. systolic 120 is shown
     * as "120".
     */
    @Override
    public void onBloodPressure(final int systolic, final int diastolic, final int pulse) {
        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
            @Override
            public void call() {
                if(!isMeasuringUI){
                    startMeasure();
                }
                mMvSystolic.setValue(""+systolic);
                mMvDiastolic.setValue(""+diastolic);
                mMvPulse.setValue(""+pulse);
            }
        }).subscribe();


    }

    /**
     * Enters the measuring layout: closes an open update dialog, cancels a pending result timer
     * from the last measurement so it cannot bring back the buttons mid-measurement, and restarts
     * the wave from its start by stopping it before starting it.
     */
    private void startMeasure() {
        if(progressBarDialog.isShowing()){
            progressBarDialog.dismiss();
        }
        isMeasuringUI =true;
        if(uiTimer!=null&&!uiTimer.isUnsubscribed()){
            uiTimer.unsubscribe();
        }
        mRlWaveAnim.setVisibility(View.VISIBLE);
        mRlFunction.setVisibility(View.GONE);
        if(mSdvWave.getController().getAnimatable()!=null){
            mSdvWave.getController().getAnimatable().stop();
            mSdvWave.getController().getAnimatable().start();
        }
        mLlResultShow.setVisibility(View.GONE);
        mIvValue.setVisibility(View.GONE);
        mGivAnim.setVisibility(View.VISIBLE);
    }


    /**
     * Final result from the device with its record index and timestamp; the work is moved to the
     * main thread and handled by endMeasure.
     */
    @Override
    public void onMeasureOver(final int index, final int year, final int month, final int day, final int hour, final int minute, final int second, final int systolic, final int diastolic, final int pulse) {
        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
            @Override
            public void call() {
                endMeasure(index,year,month,day,hour,minute,second,systolic,diastolic,pulse);
            }
        }).subscribe();
    }

    /**
     * Shows the final result panel with the still value image, hiding the wave, the animated image
     * and the function buttons.
     */
    private void endMeasure(int index,int year, int month, int day, int hour, int minute, int second, int systolic, int diastolic, int pulse) {
        if(mSdvWave.getController().getAnimatable()!=null&& mSdvWave.getController().getAnimatable().isRunning()){
            mSdvWave.getController().getAnimatable().stop();
        }
        mRlWaveAnim.setVisibility(View.GONE);
        mRlFunction.setVisibility(View.GONE);
        mGivAnim.setVisibility(View.GONE);
        mIvValue.setVisibility(View.VISIBLE);

        mLlResultShow.setVisibility(View.VISIBLE);
        isMeasuringUI =false;
        // A value of 255 or 0 in any of the three readings is shown as an error: the numbers go
        // back to "00" and nothing is uploaded.
        if(systolic==255||diastolic==255||pulse==255||systolic==0||diastolic==0||pulse==0){
            mMvSystolic.setValue("00");
            mMvDiastolic.setValue("00");
            mMvPulse.setValue("00");
            mIvValue.setImageResource(R.drawable.ic_value_origin);
            mIvResultIcon.setImageResource(R.drawable.ic_result_error);
            mTvResultText.setText(R.string.lb_result_error);
        }else {
            // Levels up to 2 from BloodPressureUtils.getLevel show the normal icon and text; any
            // higher level shows the high ones.
            int level= BloodPressureUtils.getLevel(systolic,diastolic);
            if(level<=2){
                mIvValue.setImageResource(R.drawable.ic_value_normal);
                mIvResultIcon.setImageResource(R.drawable.ic_result_normal);
                mTvResultText.setText(R.string.lb_result_normal);
            }else {
                mIvValue.setImageResource(R.drawable.ic_value_high);
                mIvResultIcon.setImageResource(R.drawable.ic_result_high);
                mTvResultText.setText(R.string.lb_result_abnormal);
            }

            mMvSystolic.setValue(""+systolic);
            mMvDiastolic.setValue(""+diastolic);
            mMvPulse.setValue(""+pulse);

            // One record is built from the device MAC, the device's record index and its
            // timestamp; it is sent only when the user is logged in, under the currently selected
            // member.
            List<BloodPressureRecord> records=new ArrayList<BloodPressureRecord>();
            records.add(BloodPressureUtils.createRecord(BloodPressureDevice.getInstance().getMacAddress(),index,year,month,day,hour,minute,second,systolic,diastolic,pulse));
            if(UserCenterSDK.isLogin()){
                HeathMethods.getInstance().addBPRecords(new BaseSubscriber<List<BloodPressureRecord>>(){
                    @Override
                    public void onNext(List<BloodPressureRecord> records) {
                        // Once the server accepts the records, a local broadcast with this action
                        // notifies any receiver registered for it.
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("com.zennotec.health.record_changed"));
                    }
                },RelativeMemberManager.getInstance().getCurrentMemberId(),records);
            }
        }
        // Armed after both error and normal results. Example: result at 0 s and no new measurement
        // by 10 s, so the result hides and reset and calibration come back; a new reading before
        // then calls startMeasure, which cancels this timer.
        uiTimer = Observable.timer(10, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                if(!BloodPressureDevice.getInstance().isMeasuring()){
                    mRlFunction.setVisibility(View.VISIBLE);
                    mLlResultShow.setVisibility(View.GONE);
                }
            }
        }).subscribe();
    }

    /**
     * Shows the outcome of the reset sent from the reset dialog as a toast, on the main thread.
     */
    @Override
    public void onResetOver(final boolean state) {
        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
            @Override
            public void call() {
                if(state){
                    AppToast.showToast(R.string.msg_reset_success);
                }else {
                    AppToast.showToast(R.string.msg_reset_fail);
                }
            }
        }).subscribe();
    }

    @Override
    public void onCalibrationOver(boolean state) {

    }

    /**
     * Applies the battery level reported by the device to the icon, on the main thread.
     */
    @Override
    public void onBattery(final int level) {
        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
            @Override
            public void call() {
                BloodPulseActivity.this.mIvBattery.setImageLevel(level);
            }
        }).subscribe();
    }

    @Override
    public void onVersionResult(int version) {
        checkVersion(version);
    }

    /**
     * Asks the server for the latest firmware and compares its numeric version code with the
     * device's version. Example: device 3 and server code "5" store the URL and version name and
     * show the update icon; an equal or lower code hides it. Errors are ignored, so the icon keeps
     * its state.
     */
    private void checkVersion(final int version) {
        HeathMethods.getInstance().latestRomVersion(new BaseSubscriber<LatestRomVersionEntity>(){
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(LatestRomVersionEntity latestRomVersionEntity) {
                if(version< Integer.parseInt(latestRomVersionEntity.getVersion_code())){
                    latestRomUrl=latestRomVersionEntity.getUrl();
                    latestRomVersion=latestRomVersionEntity.getVersion();
                    mIvUpdate.setVisibility(View.VISIBLE);
                }else {
                    mIvUpdate.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Opens the update dialog only when the device is not measuring; otherwise a toast asks the
     * user to wait. The left button just closes the dialog; the right one starts the download and
     * then locks the dialog, so only the download or DFU callbacks close it.
     */
    private void tryUpdate() {
        if(!BloodPressureDevice.getInstance().isMeasuring()){
            progressBarDialog.show();
            progressBarDialog.setTitle(getResources().getString(R.string.lb_firmware_update));
            progressBarDialog.setProgress(-1);
            progressBarDialog.setFunctionShow(true);
            // The format string receives the version name of the new firmware.
            String content=String.format(getResources().getString(R.string.lb_firmware_with_wifi),latestRomVersion);
            progressBarDialog.setContent(content);
            progressBarDialog.setLeftEnable(true);
            progressBarDialog.setRightEnable(true);
            progressBarDialog.setLeftStr(getResources().getString(R.string.msg_cancel));
            progressBarDialog.setRightStr(getResources().getString(R.string.lb_update));
            progressBarDialog.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressBarDialog.dismiss();
                }
            });
            progressBarDialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoDownload(latestRomUrl, latestRomVersion);
                    progressBarDialog.setContent(getResources().getString(R.string.lb_firmware_updating));
                    progressBarDialog.setLeftEnable(false);
                    progressBarDialog.setRightEnable(false);
                    progressBarDialog.setCancelable(false);
                    progressBarDialog.setCanceledOnTouchOutside(false);
                    progressBarDialog.setFunctionShow(false);
                }
            });
        }else {
            AppToast.showToast("请等待测量结束后操作");
        }

    }

    /**
     * Downloads the firmware zip to the rom folder under the app's files directory, named by
     * version, e.g. version 1.4 gives <filesDir>/rom/1.4.zip, then hands that file to the DFU
     * service.
     */
    private void gotoDownload(String latestRomUrl, String latestRomVersion) {
        String path = getFilesDir() + "/rom/"+ latestRomVersion+ ".zip";
        // The path is built from the server's version string, so it is used only if its canonical
        // form stays inside the rom folder; otherwise the failure text shows, the dialog closes
        // after two seconds and no download starts.
        if(!isInsideDir(new File(getFilesDir(), "rom"), path)){
            progressBarDialog.setContent("升级失败！");
            Observable.timer(2,TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                @Override
                public void call() {
                    progressBarDialog.dismiss();
                }
            }).subscribe();
            isUpdating=false;
            return;
        }
        // Both failure paths, an error or a false result, do the same: failure text, dismissal
        // after two seconds, and isUpdating cleared.
        DownloadMethods.getInstance().download(new BaseSubscriber<Boolean>(){
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                progressBarDialog.setContent("升级失败！");
                Observable.timer(2,TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        progressBarDialog.dismiss();
                    }
                }).subscribe();
                isUpdating=false;
            }

            @Override
            public void onNext(Boolean downloaded) {
                if(downloaded){
                    // Only a successful download starts the DFU transfer, which is where
                    // isUpdating is set.
                    startDfuService(path);
                }else {
                    progressBarDialog.setContent("升级失败！");
                    Observable.timer(2,TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            progressBarDialog.dismiss();
                        }
                    }).subscribe();
                    isUpdating=false;
                }

            }
        },latestRomUrl,path);
    }

    /**
     * Compares canonical paths, which resolve ".." and links, against the folder plus a trailing
     * separator. Example with folder /f/rom: /f/rom/1.4.zip passes, /f/rom/../x.zip resolves to
     * /f/x.zip and fails, and /f/rom2/a.zip fails because the base ends in a separator. An
     * IOException counts as outside.
     */
    private boolean isInsideDir(File dir, String path) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Marks the update as running before the transfer starts, so connection changes during DFU
     * leave the screen and listeners alone. The transfer targets the connected device's MAC, keeps
     * its bond and uses the zip at filePath; progress comes back through mDfuProgressListener.
     */
    private void startDfuService(String filePath){
        isUpdating=true;
        final DfuServiceInitiator starter = new DfuServiceInitiator(BloodPressureDevice.getInstance().getMacAddress())
                .setDeviceName("MOPS-Pulse")
                .setKeepBond(true);

        starter.setZip(null, filePath);
        starter.start(this, DfuService.class);
    }
    @Override
    protected void onResume() {
        // The state listener and the DFU progress listener added here are removed in onDestroy.
        BloodPressureDevice.getInstance().addStateChangedListener(listener);
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        super.onResume();
    }

    /**
     * Reacts to connect and disconnect only while no update runs: it updates the panels and data
     * listener, shows a toast on disconnect, and on connect closes the waiting dialog opened by
     * tryConnectDevice.
     */
    private Device.OnDeviceStateChangedListener listener=new Device.OnDeviceStateChangedListener(){
        @Override
        public void onConnectStateChanged(boolean isConnect) {
            if(!isUpdating){
                Log.d("BloodPulseActivity","设备状态改变 isConnect:"+isConnect);
                setConnectStatus(isConnect);
                if(!isConnect){
                    AppToast.showToast(R.string.msg_disconnect);
                }else {
                    if(waitingDialog!=null&&waitingDialog.isShowing()){
                        waitingDialog.dismiss();
                    }
                }
            }
        }

    };


    /**
     * 监听 Dfu升级状态改变 的广播事件
     */
    private DfuProgressListener mDfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            // The connecting and starting steps only keep the updating text in the dialog.
            progressBarDialog.setContent(getResources().getString(R.string.lb_firmware_updating));

        }

        @Override
        public void onDeviceConnected(final String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            progressBarDialog.setContent(getResources().getString(R.string.lb_firmware_updating));
        }

        @Override
        public void onDfuProcessStarted(final String deviceAddress) {
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            progressBarDialog.setContent(getResources().getString(R.string.lb_firmware_updating));
            // The dialog is given percent + 1, so 0% shows as 1 and 99% as 100.
            progressBarDialog.setProgress(percent+1);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
        }

        @Override
        public void onDeviceDisconnected(final String deviceAddress) {
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {

            // On success the flag is cleared, the success text shown, and after two seconds the
            // dialog closes and a new search starts with the waiting dialog showing, to reconnect
            // to the updated device.
            progressBarDialog.setProgress(100);
            isUpdating=false;
            progressBarDialog.setContent("升级完成！");
            progressBarDialog.setProgress(-1);
            Observable.timer(2,TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                @Override
                public void call() {
                    progressBarDialog.dismiss();
                    waitingDialog.show();
                    tryConnectDevice();
                }
            }).subscribe();
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            // isUpdating must be cleared before setConnectStatus, which ignores calls while it is
            // set; then the device is disconnected, the disconnected panel shown, and a reconnect
            // tried after two seconds.
            isUpdating=false;
            progressBarDialog.setContent("升级失败！");
            progressBarDialog.setProgress(-1);
            HealthApplication.bluetoothService.disconnect(deviceAddress);
            setConnectStatus(false);
            Observable.timer(2,TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                @Override
                public void call() {
                    progressBarDialog.dismiss();
                    tryConnectDevice();
                }
            }).subscribe();
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // Same recovery as an abort, except that the waiting dialog is also shown before the
            // reconnect attempt.
            isUpdating=false;
            progressBarDialog.setContent("升级失败！");
            progressBarDialog.setProgress(-1);
            HealthApplication.bluetoothService.disconnect(deviceAddress);
            setConnectStatus(false);

            Observable.timer(2,TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                @Override
                public void call() {
                    progressBarDialog.dismiss();
                    waitingDialog.show();
                    tryConnectDevice();
                }
            }).subscribe();
        }
    };

    @Override
    protected void onDestroy() {
        // Removes the listeners added in onResume, cancels a pending result timer and stops the
        // device search.
        BloodPressureDevice.getInstance().removeStateChangedListener(listener);
        if (uiTimer != null) uiTimer.unsubscribe();
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);

        HealthApplication.deviceService.stopSearch();
        super.onDestroy();
    }
}
