/*
 * Runs the password-reset screen: it gathers the phone number, SMS verification code and new
 * password, and hands all actions to a ResetPasswordPresenter. Clicks and the keyboard "done"
 * action call the presenter. The presenter then calls back through IResetPasswordView to read
 * validated input, clear the code field, toggle password visibility, disable the send button or
 * start the resend countdown. Each getter shows a toast and returns null when its field is empty
 * or badly formed, so null always means invalid input whose message is already shown.
 */
package com.dornenex.hetai_bleapi.activity.user.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.user.presenter.IResetPasswordPresenter;
import com.dornenex.hetai_bleapi.activity.user.presenter.ResetPasswordPresenter;
import com.zennotec.usercenter.sdk.tools.AppToast;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.zennotec.usercenter.sdk.tools.RegexpUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class ResetPasswordActivity extends BaseSDKActivity implements IResetPasswordView {

    private ImageView mIvBack;
    private EditText mEtAccount;
    private Button mBtnGetCode;
    private EditText mEtVerifyCode;
    private ImageView mIvClearPsw;
    private EditText mEtPassword;
    private ImageView mIvPswSwitch;
    private Button mBtnCommit;

    /**
     * Created in onCreate after initView, which is safe because the listeners read this field only
     * when clicked.
     */
    private IResetPasswordPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
        presenter = new ResetPasswordPresenter(this);
    }

    @Override
    protected void onDestroy() {
        // The presenter is told before the base class tears the activity down.
        presenter.onDestroy();
        super.onDestroy();
    }

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mEtAccount = (EditText) findViewById(R.id.et_account);
        mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
        mEtVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        mIvClearPsw = (ImageView) findViewById(R.id.iv_clear_psw);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mIvPswSwitch = (ImageView) findViewById(R.id.iv_psw_switch);
        mBtnCommit = (Button) findViewById(R.id.btn_commit);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendSMS();
            }
        });
        mIvClearPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clearCode();
            }
        });
        mIvPswSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.switchPassword();
            }
        });
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.reset();
            }
        });

        // The field starts masked with the show icon, matching the state onSwitchPassword tests
        // for, so the first toggle reveals the text.
        mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mIvPswSwitch.setImageResource(R.drawable.ic_show_psw);
        mEtVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout, so the code
                // field does not shift as text comes and goes.
                if (s.length() > 0) {
                    mIvClearPsw.setVisibility(View.VISIBLE);
                } else {
                    mIvClearPsw.setVisibility(View.INVISIBLE);
                }
            }
        });
        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the "done" action after starting the reset; any other
                // action returns false so the default keyboard handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.reset();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public String getPhone() {
        // Surrounding spaces are dropped before both the empty check and the phone-format check,
        // and the trimmed value is what gets returned.
        String phone = mEtAccount.getText().toString().trim();
        if (phone.length() == 0) {
            AppToast.showToast(R.string.phone_empty);
            return null;
        }
        if (!RegexpUtils.isPhoneNum(phone)) {
            AppToast.showToast(R.string.phone_error);
            return null;
        }
        return phone;
    }

    @Override
    public String getCode() {
        String code = mEtVerifyCode.getText().toString().trim();
        if (code.length() == 0) {
            AppToast.showToast(R.string.code_unfilled);
            return null;
        }
        return code;
    }

    @Override
    public String getPassword() {
        // Trimming means a password made only of spaces counts as empty, and spaces at either end
        // never reach the mixed-character check or the caller.
        String password = mEtPassword.getText().toString().trim();
        if (password.length() == 0) {
            AppToast.showToast(R.string.psw_unfilled);
            return null;
        }
        if (!RegexpUtils.isMixPassword(password)) {
            AppToast.showToast(R.string.password_must_mix);
            return null;
        }
        return password;
    }

    @Override
    public void onClearCode() {
        mEtVerifyCode.setText("");
    }

    /**
     * The current transformation method is the only visibility state, so the field and icon are
     * always swapped together. HideReturns means the text is shown, so it becomes masked again
     * with the show icon.
     */
    @Override
    public void onSwitchPassword() {
        //隐藏密码
        if (mEtPassword.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
            mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mIvPswSwitch.setImageResource(R.drawable.ic_show_psw);
        } else { //显示密码
            mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mIvPswSwitch.setImageResource(R.drawable.ic_hide_psw);
        }
        // Swapping the transformation method can move the caret, so it is put back at the end of
        // the text.
        Spannable spanText = mEtPassword.getText();
        Selection.setSelection(spanText, spanText.length());
    }

    @Override
    public void onSwitchRePassword() {
    }

    @Override
    public void disableSend() {
        // Only disables the button; startCountdown does not disable it, and the button is enabled
        // again only when the countdown completes.
        mBtnGetCode.setEnabled(false);
    }

    @Override
    public void startCountdown() {
        // interval emits 0, 1, 2, … one second apart, starting at once. Binding to the DESTROY
        // event ends the stream when the activity is destroyed, and observeOn keeps every button
        // update on the main thread.
        Observable.interval(0,1, TimeUnit.SECONDS)
                .compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long tick) {
                        // Turns ticks into seconds left: tick 0 gives 60 and tick 60 gives 0. The
                        // take(61) that follows keeps exactly those 61 values and then completes,
                        // so the label runs from 60 down to 0.
                        return 60 - tick.intValue();
                    }
                }).take(61)
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        // Runs once take(61) has passed its last value, which gives the user the
                        // original label and a working button again.
                        mBtnGetCode.setEnabled(true);
                        mBtnGetCode.setText(R.string.get_code);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Integer seconds) {
                        // The verify_waiting resource is used as a format pattern with the
                        // remaining seconds as its argument, rebuilt on each tick.
                        String text = String.format(getResources().getString(R.string.verify_waiting), seconds);
                        mBtnGetCode.setText(text);
                    }
                });

    }

}
