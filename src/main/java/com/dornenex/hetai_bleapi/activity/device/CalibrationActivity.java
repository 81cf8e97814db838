/*
 * Lets the user enter a reference systolic, diastolic and pulse reading, checks each against a
 * fixed range, and sends the accepted values to the shared blood pressure device as a calibration.
 * The screen has two panels: the entry panel is shown first, and checkInfo swaps it for the
 * calibration panel once all three values pass. startCal sends the stored values and starts a
 * one-minute timeout, and onCalibrationOver cancels that timeout and either closes the screen or
 * lets the user retry. The activity registers as a data and connection listener in doOnCreate and
 * unregisters in onDestroy, and losing the connection closes it.
 */
package com.dornenex.hetai_bleapi.activity.device;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.BaseActivity;
import com.dornenex.hetai_bleapi.device.BloodPressureDevice;
import com.dornenex.hetai_bleapi.device.Device;
import com.zennotec.usercenter.sdk.tools.AppToast;

import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifImageView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class CalibrationActivity extends BaseActivity implements BloodPressureDevice.DataListener, Device.OnDeviceStateChangedListener {

    /**
     * Holds the pending one-minute timeout from startCal. onCalibrationOver and onDestroy cancel
     * it so its UI reset never runs after a result has arrived or after the screen is gone.
     */
    private Subscription timeoutTimer;
    /**
     * Values accepted by checkInfo. They stay zero until a full valid entry is made, and startCal
     * sends whatever they hold.
     */
    private int systolicInt;
    private int diastolicInt;
    private int pulseInt;

    private EditText mEtCalSystolic, mEtCalDiastolic, mEtCalPulse;
    private ImageView mIvBack, mIvClearSystolic, mIvClearDiastolic, mIvClearPulse, mIvStopBp;
    private Button mBtnNext, mBtnStartCal;
    private GifImageView mGifCalBp;
    private RelativeLayout mRlData, mRlCal;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_calibration;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mEtCalSystolic = (EditText) findViewById(R.id.et_cal_systolic);
        mIvClearSystolic = (ImageView) findViewById(R.id.iv_clear_systolic);
        mEtCalDiastolic = (EditText) findViewById(R.id.et_cal_diastolic);
        mIvClearDiastolic = (ImageView) findViewById(R.id.iv_clear_diastolic);
        mEtCalPulse = (EditText) findViewById(R.id.et_cal_pulse);
        mIvClearPulse = (ImageView) findViewById(R.id.iv_clear_pulse);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mIvStopBp = (ImageView) findViewById(R.id.iv_stop_bp);
        mGifCalBp = (GifImageView) findViewById(R.id.gif_cal_bp);
        mBtnStartCal = (Button) findViewById(R.id.btn_start_cal);
        mRlCal = (RelativeLayout) findViewById(R.id.rl_cal);
        mRlData = (RelativeLayout) findViewById(R.id.rl_data);
        // The screen starts on the entry panel, and the calibration panel appears only after
        // checkInfo accepts the input.
        mRlData.setVisibility(View.VISIBLE);
        mRlCal.setVisibility(View.GONE);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIvClearDiastolic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtCalDiastolic.setText("");
            }
        });

        mIvClearSystolic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtCalSystolic.setText("");
            }
        });

        mIvClearPulse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtCalPulse.setText("");
            }
        });

        // Pressing Done on the pulse field hides the keyboard and validates the same way as the
        // Next button. Returning true consumes only the Done action, and every other action falls
        // through to default handling.
        mEtCalPulse.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEtCalPulse.getWindowToken(), 0);

                    checkInfo();

                    return true;
                }
                return false;
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInfo();
            }
        });

        mBtnStartCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCal();
            }
        });
    }

    /**
     * Checks run in order (empty field, number format, systolic, diastolic, pulse) and stop at the
     * first failure, so only one toast shows. For example, "12a" fails parseInt and shows the
     * number error, while a systolic of 85 parses but is below 90 and shows the systolic error.
     */
    private void checkInfo() {
        String systolicStr = mEtCalSystolic.getText().toString();
        String diastolicStr = mEtCalDiastolic.getText().toString();
        String pulseStr = mEtCalPulse.getText().toString();

        if ("".equals(systolicStr) || "".equals(diastolicStr) || "".equals(pulseStr)) {
            AppToast.showToast(R.string.msg_cal_info_miss);
            return;
        }

        int systolic = 0;
        int diastolic = 0;
        int pulse = 0;

        try {
            systolic = Integer.parseInt(systolicStr);
            diastolic = Integer.parseInt(diastolicStr);
            pulse = Integer.parseInt(pulseStr);
        }catch (Exception e){
            AppToast.showToast(R.string.msg_cal_number_error);
            return;
        }

        // The bounds are inclusive because only values strictly outside them are rejected. For
        // example, a systolic of 220 passes and 221 fails, and a pulse of 40 passes and 39 fails.
        int maxBloodPressure = 220;
        int minBloodPressure = 90;
        int maxBloodDiastolic = 130;
        int minBloodDiastolic = 60;
        int maxBloodPulse = 180;
        int minBloodPulse = 40;

        if (systolic > maxBloodPressure || systolic < minBloodPressure) {
            AppToast.showToast(R.string.msg_error_systolic);
            return;
        }

        if (diastolic > maxBloodDiastolic || diastolic < minBloodDiastolic) {
            AppToast.showToast(R.string.msg_error_diastolic);
            return;
        }

        if (pulse > maxBloodPulse || pulse < minBloodPulse) {
            AppToast.showToast(R.string.msg_error_pulse);
            return;
        }

        // This point is reached only when all three values pass, so the stored fields are never
        // updated with a partly valid set.
        systolicInt = systolic;
        diastolicInt = diastolic;
        pulseInt = pulse;

        // The panel switch shows the stop icon and hides the progress animation until startCal
        // runs.
        mRlData.setVisibility(View.GONE);
        mRlCal.setVisibility(View.VISIBLE);
        mIvStopBp.setVisibility(View.VISIBLE);
        mGifCalBp.setVisibility(View.GONE);
    }

    /**
     * The device call takes pulse first, then systolic, then diastolic. The button is disabled so
     * a second request cannot be sent while one is pending, and the animation takes the stop
     * icon's place.
     */
    private void startCal() {
        BloodPressureDevice.getInstance().doCalibration(pulseInt, systolicInt, diastolicInt);
        mBtnStartCal.setEnabled(false);
        mBtnStartCal.setText(R.string.btn_caling);
        mGifCalBp.setVisibility(View.VISIBLE);
        mIvStopBp.setVisibility(View.INVISIBLE);

        // Give up waiting for the device's calibration result after one minute
        timeoutTimer = Observable.timer(1, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Long>() {
                    // The timeout resets the UI to the same state as a failed calibration so the
                    // user can retry with the same values. observeOn moves this work to the main
                    // thread, because Observable.timer emits on a background scheduler and views
                    // must be touched on the main thread.
                    @Override
                    public void call(Long aLong) {
                        AppToast.showToast(R.string.msg_cal_timeout);
                        mBtnStartCal.setEnabled(true);
                        mBtnStartCal.setText(R.string.btn_start_cal);
                        mGifCalBp.setVisibility(View.GONE);
                        mIvStopBp.setVisibility(View.VISIBLE);
                    }
                }).subscribe();
    }

    @Override
    protected void doOnCreate() {
        super.doOnCreate();
        // The "calibration" key must match the key passed to removeListener in onDestroy, or the
        // listener stays registered with the singleton device.
        BloodPressureDevice.getInstance().addDataListener("calibration", this);
        BloodPressureDevice.getInstance().addStateChangedListener(this);
    }

    /**
     * This screen reacts only to calibration results and connection changes, so these data
     * callbacks do nothing.
     */
    @Override
    public void onBattery(int power) {

    }

    @Override
    public void onBloodPressure(int systolic, int diastolic, int pulse) {

    }

    @Override
    public void onMeasureOver(int index, int year, int month, int day, int hour, int minute, int second, int systolic, int diastolic, int pulse) {

    }

    @Override
    protected void onDestroy() {
        BloodPressureDevice.getInstance().removeListener("calibration");
        BloodPressureDevice.getInstance().removeStateChangedListener(this);
        // The timer is cancelled before teardown so its callback cannot act on a destroyed
        // activity's views.
        if (timeoutTimer != null && !timeoutTimer.isUnsubscribed()) {
            timeoutTimer.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onVersionResult(int version) {

    }

    @Override
    public void onCalibrationOver(boolean success) {
        // The timeout is cancelled first so it cannot fire late and undo the result handling
        // below.
        if (timeoutTimer != null && !timeoutTimer.isUnsubscribed()) {
            timeoutTimer.unsubscribe();
        }
        if (success) {
            // An empty Observable observed on the main thread is used to move the completion
            // callback onto the main thread, whatever thread delivers onCalibrationOver.
            Observable.empty().observeOn(AndroidSchedulers.mainThread())
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            AppToast.showToast(R.string.msg_cal_success);
                            finish();
                        }
                    }).subscribe();

        } else {
            // On failure the button is re-enabled and the stop icon restored, matching the timeout
            // path, so calibration can be retried without entering the values again.
            Observable.empty().observeOn(AndroidSchedulers.mainThread())
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            AppToast.showToast(R.string.msg_cal_fail);
                            mBtnStartCal.setEnabled(true);
                            mBtnStartCal.setText(R.string.btn_start_cal);
                            mGifCalBp.setVisibility(View.GONE);
                            mIvStopBp.setVisibility(View.VISIBLE);
                        }
                    }).subscribe();
        }
    }

    @Override
    public void onResetOver(boolean success) {

    }

    @Override
    public void onConnectStateChanged(boolean isConnected) {
        // A disconnect closes the screen, and onDestroy then unregisters the listeners and cancels
        // any pending timeout.
        if (!isConnected) {
            finish();
        }
    }
}
