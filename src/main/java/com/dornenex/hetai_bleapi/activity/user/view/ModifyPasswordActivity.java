/*
 * Lets a signed-in user change their password through three fields: the current password, the new
 * one and the new one again. Each field has a clear button and a show/hide toggle. Submitting,
 * clearing and re-login go through an IModifyPasswordPresenter built in onCreate, which calls back
 * into this view. getOldPassword and getNewPassword read and check the fields; on rejected input
 * they show a toast and return null. The onClear* and reLogin callbacks carry out the presenter's
 * decisions, while show/hide toggling stays entirely inside the view.
 */
package com.dornenex.hetai_bleapi.activity.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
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
import com.dornenex.hetai_bleapi.activity.user.presenter.IModifyPasswordPresenter;
import com.dornenex.hetai_bleapi.activity.user.presenter.ModifyPasswordPresenter;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.tools.AppToast;
import com.zennotec.usercenter.sdk.tools.RegexpUtils;

public class ModifyPasswordActivity extends BaseSDKActivity implements IModifyPasswordView {

    private IModifyPasswordPresenter presenter;
    private ImageView mIvHead;
    private ImageView mIvBack;
    private TextView mTvAccount;
    private EditText mEtPasswordOld;
    private ImageView mIvClearPswOld;
    private EditText mEtPassword;
    private ImageView mIvClearPsw;
    private EditText mEtPasswordRe;
    private ImageView mIvClearPswRe;
    private Button mBtnCommit;
    private ImageView mIvShowOldPassword;
    private ImageView mIvShowNewPassword;
    private ImageView mIvShowReNewPassword;

    /**
     * Must run after setContentView, because findViewById looks up views in the inflated layout
     * and would otherwise return null. The listeners read the presenter field only when they fire,
     * so they see the presenter that onCreate assigns after this method returns.
     */
    private void initView() {
        mIvHead = findViewById(R.id.iv_head);
        mIvBack = findViewById(R.id.iv_back);
        mTvAccount = findViewById(R.id.tv_account);
        mEtPasswordOld = findViewById(R.id.et_password_old);
        mIvClearPswOld = findViewById(R.id.iv_clear_psw_old);
        mEtPassword = findViewById(R.id.et_password);
        mIvClearPsw = findViewById(R.id.iv_clear_psw);
        mEtPasswordRe = findViewById(R.id.et_password_re);
        mIvClearPswRe = findViewById(R.id.iv_clear_psw_re);
        mBtnCommit = findViewById(R.id.btn_commit);
        mIvShowOldPassword = findViewById(R.id.iv_show_old_psw);
        mIvShowNewPassword = findViewById(R.id.iv_show__new_psw);
        mIvShowReNewPassword = findViewById(R.id.iv_show_re_new_psw);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIvClearPswOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clearOldPassword();
            }
        });

        mIvClearPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clearNewPassword();
            }
        });

        mIvClearPswRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clearReNewPassword();
            }
        });
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.modify();
            }
        });
        // Pressing Done on the keyboard in the confirm field submits, just like the commit button.
        // Returning true consumes the action, and any other action id returns false so the
        // keyboard's default handling still runs.
        mEtPasswordRe.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.modify();
                    return true;
                }
                return false;
            }
        });
        mIvShowOldPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current transformation class is the only record of whether the text is
                // shown, so no separate flag is kept. If it is HideReturns (text visible), the
                // field is masked again. Otherwise, including the layout's initial state, the text
                // is revealed.
                if (mEtPasswordOld.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                    mEtPasswordOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvShowOldPassword.setImageResource(R.drawable.ic_show_psw);
                } else {
                    mEtPasswordOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvShowOldPassword.setImageResource(R.drawable.ic_hide_psw);
                }
                // Moves the cursor to the end after the transformation changes, so further typing
                // is appended rather than inserted wherever the cursor ended up.
                Spannable spanText = mEtPasswordOld.getText();
                Selection.setSelection(spanText, spanText.length());
            }
        });
        mIvShowNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEtPassword.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvShowNewPassword.setImageResource(R.drawable.ic_show_psw);
                } else {
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvShowNewPassword.setImageResource(R.drawable.ic_hide_psw);
                }
                Spannable spanText = mEtPassword.getText();
                Selection.setSelection(spanText, spanText.length());
            }
        });
        mIvShowReNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEtPasswordRe.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                    mEtPasswordRe.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvShowReNewPassword.setImageResource(R.drawable.ic_show_psw);
                } else {
                    mEtPasswordRe.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvShowReNewPassword.setImageResource(R.drawable.ic_hide_psw);
                }
                Spannable spanText = mEtPasswordRe.getText();
                Selection.setSelection(spanText, spanText.length());
            }
        });
    }

    @Override
    public String getNewPassword() {
        // Both values are trimmed, so " abc123" and "abc123 " count as equal and the trimmed form
        // is what is returned.
        String pswOne = mEtPassword.getText().toString().trim();
        String pswTwo = mEtPasswordRe.getText().toString().trim();
        // The order of checks decides which toast appears. A mismatch is reported first, so new
        // "abc123" with an empty confirm field gives psw_not_equal. Two empty fields pass this
        // check and then hit the empty check below.
        if (!TextUtils.equals(pswOne, pswTwo)) {
            AppToast.showToast(R.string.psw_not_equal);
            return null;
        }
        if (pswOne.length() == 0) {
            AppToast.showToast(R.string.psw_unfilled);
            return null;
        }
        // The format rule lives entirely in RegexpUtils.isMixPassword. A null return tells the
        // presenter to stop without sending anything.
        if (!RegexpUtils.isMixPassword(pswOne)) {
            AppToast.showToast(R.string.password_must_mix);
            return null;
        }
        return pswOne;
    }

    @Override
    public String getOldPassword() {
        String pswOld = mEtPasswordOld.getText().toString().trim();
        // The new field is read here only for the comparison below. Its raw trimmed text is used,
        // not getNewPassword's result, so checking the old password never raises the new-password
        // toasts.
        String newPsw = mEtPassword.getText().toString().trim();
        if (pswOld.length() == 0) {
            AppToast.showToast(R.string.psw_unfilled);
            return null;
        }
        if (!RegexpUtils.isMixPassword(pswOld)) {
            AppToast.showToast(R.string.password_must_mix);
            return null;
        }
        // Rejects an unchanged password. For example, old "abc123" and new "abc123" show psw_equal
        // and return null. An empty new field never matches here, because an empty old password
        // was already rejected above.
        if (TextUtils.equals(newPsw, pswOld)) {
            AppToast.showToast(R.string.psw_equal);
            return null;
        }
        return pswOld;
    }

    @Override
    public void onClearNewPassword() {
        // Called by the presenter in response to the clear button, not directly by the click
        // listener.
        mEtPassword.setText("");
    }

    @Override
    public void onClearOldPassword() {
        mEtPasswordOld.setText("");
    }

    @Override
    public void onClearReNewPassword() {
        mEtPasswordRe.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
        // Built after initView so the views exist before the presenter holds this view.
        presenter = new ModifyPasswordPresenter(this);
    }

    @Override
    protected void onDestroy() {
        // The presenter is told first, so it can stop its own work while the activity is still
        // alive.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void reLogin() {
        // Logs out, then opens LoginActivity with the user's phone under the "account" extra. This
        // activity is not finished here.
        UserCenterSDK.logout();
        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
        intent.putExtra("account", UserCenterSDK.getUserInfo().getPhone());
        startActivity(intent);
    }
}
