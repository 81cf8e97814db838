/*
 * Registration screen that collects a phone number, an SMS verification code and a password, and
 * requires a protocol checkbox to be ticked. Every user action is passed to an IRegisterPresenter
 * built in onCreate. The presenter pulls checked values through getPhone, getCode, getPassword and
 * getIsProtocolChecked; each one shows a toast and returns null or false on bad input. The
 * presenter drives the screen through disableCodeButton, startCountdown, onSwitchPassword,
 * moveToProtocol and backToLogin. The result goes back to the calling activity through setResult
 * with the "account" and "isLogon" extras.
 */
package com.dornenex.hetai_bleapi.activity.user.view;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.user.ProtocolActivity;
import com.dornenex.hetai_bleapi.activity.user.presenter.IRegisterPresenter;
import com.dornenex.hetai_bleapi.activity.user.presenter.RegisterPresenter;
import com.zennotec.usercenter.sdk.tools.AppToast;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.zennotec.usercenter.sdk.tools.RegexpUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class RegisterActivity extends BaseSDKActivity implements IRegisterView {

    private IRegisterPresenter presenter;
    private ImageView mIvBack;
    private EditText mEtAccount;
    private Button mBtnGetCode;
    private EditText mEtVerifyCode;
    private ImageView mIvClearPsw;
    private EditText mEtPassword;
    private ImageView mIvPswSwitch;
    private CheckBox mCbUserProtocol;
    private TextView mTvUserProtocol;
    private Button mBtnRegister;

    /**
     * Must follow setContentView so the lookups find views. The listeners read the presenter field
     * when they fire, after onCreate has assigned it.
     */
    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mEtAccount = findViewById(R.id.et_account);
        mBtnGetCode = findViewById(R.id.btn_get_code);
        mEtVerifyCode = findViewById(R.id.et_verify_code);
        mIvClearPsw = findViewById(R.id.iv_clear_psw);
        mEtPassword = findViewById(R.id.et_password);
        mIvPswSwitch = findViewById(R.id.iv_psw_switch);
        mCbUserProtocol = findViewById(R.id.cb_user_protocol);
        mTvUserProtocol = findViewById(R.id.tv_user_protocol);
        mBtnRegister = findViewById(R.id.btn_register);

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
        // This button is wired to presenter.clearCode, and its visibility follows the verification
        // code field (see the watcher below).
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
        mCbUserProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.checkProtocol(isChecked);
            }
        });
        mTvUserProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.gotoProtocol();
            }
        });
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.register();
            }
        });
        // Done on the password keyboard submits the same way the register button does. Returning
        // true consumes only that action.
        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.register();
                    return true;
                }
                return false;
            }
        });
        mEtVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the code field has text. INVISIBLE keeps its
                // layout space so the row does not shift. Until the first edit, its visibility
                // comes from the layout.
                if (s.length() > 0) {
                    mIvClearPsw.setVisibility(View.VISIBLE);
                } else {
                    mIvClearPsw.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Sets the starting state to a masked password with its icon and an unticked box. The
        // change listener is already attached, so if the layout had the box ticked, this call also
        // reaches presenter.checkProtocol(false). If the box was already unticked, no callback
        // fires.
        mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mIvPswSwitch.setImageResource(R.drawable.ic_show_psw);
        mCbUserProtocol.setChecked(false);
    }

    @Override
    public void backToLogin(boolean isLogon) {
        Intent intent = new Intent();
        // getPhone validates again here, so an invalid field shows a toast and puts null under
        // "account".
        intent.putExtra("account", getPhone());
        intent.putExtra("isLogon", isLogon);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void disableCodeButton() {
        mBtnGetCode.setEnabled(false);
    }

    @Override
    public String getCode() {
        String code = mEtVerifyCode.getText().toString().trim();
        if (code.length() == 0) {
            AppToast.showToast(R.string.code_unfilled);
            return null;
        } else {
            return code;
        }
    }

    @Override
    public boolean getIsProtocolChecked() {
        // The toast is only a prompt; the caller still decides what to do with the returned false.
        if (!mCbUserProtocol.isChecked()) {
            AppToast.showToast(R.string.read_protocol);
        }
        return mCbUserProtocol.isChecked();
    }

    @Override
    public String getPassword() {
        String pwd = mEtPassword.getText().toString().trim();
        if (pwd.length() == 0) {
            AppToast.showToast(R.string.psw_unfilled);
            return null;
        }
        if (!RegexpUtils.isMixPassword(pwd)) {
            AppToast.showToast(R.string.password_must_mix);
            return null;
        }
        return pwd;
    }

    @Override
    public String getPhone() {
        // The empty check runs before the format check, so a blank field shows phone_empty rather
        // than phone_error.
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
    public void moveToProtocol() {
        Intent intent = new Intent(getBaseContext(), ProtocolActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCheckProtocol(boolean isChecked) {

    }

    @Override
    public void onClearCode() {
        mEtVerifyCode.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        presenter = new RegisterPresenter(this);
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSwitchPassword() {
        // The current transformation class is the only state. HideReturns means the text is
        // visible, so it gets masked; anything else gets revealed. The cursor is then moved to the
        // end.
        if (mEtPassword.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
            mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mIvPswSwitch.setImageResource(R.drawable.ic_show_psw);
        } else {
            mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mIvPswSwitch.setImageResource(R.drawable.ic_hide_psw);
        }
        Spannable spanText = mEtPassword.getText();
        Selection.setSelection(spanText, spanText.length());
    }

    @Override
    public void startCountdown() {
        // Counts down from 60 to 0 once per second, then re-enables the button
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long tick) {
                        // Turns the tick index into seconds remaining. Tick 0 gives 60, tick 5
                        // gives 55 and tick 60 gives 0.
                        return 60 - tick.intValue();
                    }
                })
                .take(61)
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        // Undoes disableCodeButton, which the presenter calls separately. This
                        // method never disables the button itself.
                        mBtnGetCode.setEnabled(true);
                        mBtnGetCode.setText(getResources().getText(R.string.get_code));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer seconds) {
                        // The verify_waiting format string gets the remaining seconds as its only
                        // argument.
                        String waiting = getResources().getString(R.string.verify_waiting);
                        String str = String.format(waiting, seconds);
                        mBtnGetCode.setText(str);
                    }
                });

    }
}
