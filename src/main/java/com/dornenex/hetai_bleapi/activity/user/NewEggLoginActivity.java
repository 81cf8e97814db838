/*
 * Logs a user in with account and password through UserCenterSDK.newEggLoginWithoutSync and
 * reports the outcome to the caller as the activity result. The login button and the keyboard's
 * done action on the password box both call login. login trims both fields, toasts and stops on
 * the first empty one, and otherwise shows the waiting dialog and sends the request. Success sets
 * RESULT_OK and closes the screen, and the back icon sets RESULT_CANCELED. An error closes the
 * dialog and hands the error to BaseSubscriber while the screen stays open.
 */
package com.dornenex.hetai_bleapi.activity.user;

import android.text.Selection;
import android.text.Spannable;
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
import com.dornenex.hetai_bleapi.activity.BaseActivity;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;
import com.zennotec.usercenter.sdk.tools.AppToast;

/**
 * login by account and password
 */
public class NewEggLoginActivity extends BaseActivity {
    private ImageView mIvBack;
    private EditText mEtAccount;
    private EditText mEtPassword;
    private ImageView mIvShowPsw;
    private Button mBtnLogin;


    /**
     * login
     */
    private void login() {
        // Both values are trimmed, so input made only of spaces counts as empty and surrounding
        // spaces are never sent.
        String account = mEtAccount.getText().toString().trim();
        String pwd = mEtPassword.getText().toString().trim();

        if (account.length() == 0) {
            AppToast.showToast("请输入账号");
            return;
        }
        if (pwd.length() == 0) {
            AppToast.showToast("请输入密码");
            return;
        }
        waitingDialog.show();
        // After the returns above, both lengths are at least 1 here, so the request is always sent
        // once the dialog is shown.
        if (account.length() >= 1) {
            if (pwd.length() >= 1) {
                UserCenterSDK.newEggLoginWithoutSync(new BaseSubscriber<UserEntity>() {
                    @Override
                    public void onError(Throwable e) {
                        waitingDialog.dismiss();
                        super.onError(e);
                    }

                    @Override
                    public void onNext(UserEntity entity) {
                        waitingDialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                }, account, pwd);
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_new_egg_login;
    }

    @Override
    protected void initViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mEtAccount = (EditText) findViewById(R.id.et_account);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mIvShowPsw = (ImageView) findViewById(R.id.iv_show_psw);
        mBtnLogin = (Button) findViewById(R.id.btn_login);

        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action logs in and consumes the event; any other action returns
                // false and is left to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    return true;
                }
                return false;
            }
        });

        // The password starts masked, so the first toggle click sees PasswordTransformationMethod
        // and switches to showing the text.
        mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mIvShowPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current transformation decides the direction: shown text becomes masked with
                // the show icon, and masked text becomes shown with the hide icon.
                if (mEtPassword.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvShowPsw.setImageResource(R.drawable.ic_show_psw);
                } else {
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvShowPsw.setImageResource(R.drawable.ic_hide_psw);
                }
                // Puts the cursor at the end of the password after the switch.
                Spannable spanText = mEtPassword.getText();
                Selection.setSelection(spanText, spanText.length());
            }
        });

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
