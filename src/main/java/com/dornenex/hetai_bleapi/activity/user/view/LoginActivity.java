/*
 * Login screen. getPhone and getPassword validate the input fields; on bad input they show a toast
 * and return null. Button clicks go to the presenter. The social-login buttons check SDK support
 * and app installation before calling the base class's login methods, and the onLoginError and
 * onLoginCancel hooks close the waiting dialog they opened. Registration and the
 * NewEggLoginActivity screen run as sub-activities whose results arrive in onActivityResult.
 * onLoginSuccess loads family members, stores them, runs any LoginCarrier passed in the launching
 * intent, and finishes with RESULT_OK; if loading fails, it logs out instead.
 */
package com.dornenex.hetai_bleapi.activity.user.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.user.NewEggLoginActivity;
import com.dornenex.hetai_bleapi.activity.user.presenter.ILoginPresenter;
import com.dornenex.hetai_bleapi.activity.user.presenter.LoginPresenter;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.utils.SystemUtils;
import com.dornenex.hetai_bleapi.utils.login.LoginCarrier;
import com.dornenex.hetai_bleapi.wigdet.WaitingDialog;
import com.zennotec.usercenter.sdk.ThirdLoginActivity;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.tools.AppToast;
import com.zennotec.usercenter.sdk.tools.RegexpUtils;

import java.util.List;

/**
 * The parent class supplies loginByWechat, loginByQQ and loginByWeibo, plus the onLoginError and
 * onLoginCancel hooks that are overridden below.
 */
public class LoginActivity extends ThirdLoginActivity implements ILoginView {

    //手机号或邮箱
    private EditText mEtAccount;
    //密码
    private EditText mEtPassword;
    //取消
    private ImageView mIvBack;
    //清空用户名按钮
    private ImageView mIvClearNum;
    //清空密码按钮
    private ImageView mIvClearPsw;
    //显示隐藏密码按钮
    private ImageView mIvShowPsw;
    //忘记密码
    private TextView mTvForgetPwd;
    //注册账号
    private TextView mTvRegister;
    //登陆按钮
    private Button mBtnLogin;
    //第三方登陆按钮
    private Button mBtnThirdLogin;
    //微信登陆
    private ImageView mIvLoginWechat;
    //qq登陆
    private ImageView mIvLoginQq;
    //微博登陆
    private ImageView mIvLoginWeibo;
    //NewEgg登陆
    private ImageView mIvLoginNewegg;

    /**
     * Single dialog shared by every login path. showWaiting and hiddenWaiting check isShowing, so
     * repeated or unmatched calls do nothing extra.
     */
    WaitingDialog waitingDialog;

    /**
     * Assigned at the end of onCreate. The click listeners only dereference it on user events,
     * which come after that.
     */
    private ILoginPresenter presenter;

    /**
     * Request codes that onActivityResult uses to tell the registration result from the
     * NewEggLoginActivity result; their values only need to differ.
     */
    private static final int REGISTER_ID = 10000;
    private static final int NEW_EGG_ID = 10010;

    /**
     * The launching intent may carry these under the INTERCEPTOR_INVOKER and INTERCEPTOR_FLAG
     * keys. Both are read only once family members have loaded after a successful login.
     */
    private LoginCarrier invoker;
    private int[] flags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard pans the window instead of resizing the layout, so the form keeps its
        // size while typing.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before setContentView, which is why this comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // The first child of the content frame is the inflated layout root. It is told to fit
        // system windows so that its content is padded clear of the status bar. The call is
        // guarded for API 14 and later.
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        final View rootView = viewGroup.getChildAt(0);
        if (rootView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rootView.setFitsSystemWindows(true);
        }
        // The dialog is created before the listeners that can show it are attached.
        waitingDialog = new WaitingDialog(this);
        initView();
        // Runs after initView because it writes into mEtAccount.
        getData();
        presenter = new LoginPresenter(this);
    }

    /**
     * Pre-fills the account field from the "account" extra. When the extra is absent, the field
     * keeps its layout default.
     */
    private void getData() {
        Intent intent = getIntent();
        String account = intent.getStringExtra("account");
        if (account != null)
            mEtAccount.setText(account);
    }

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mEtAccount = (EditText) findViewById(R.id.et_account);
        mIvClearNum = (ImageView) findViewById(R.id.iv_clear_num);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mIvClearPsw = (ImageView) findViewById(R.id.iv_clear_psw);
        mIvShowPsw = (ImageView) findViewById(R.id.iv_show_psw);
        mTvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        mTvRegister = (TextView) findViewById(R.id.tv_register);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnThirdLogin = (Button) findViewById(R.id.btn_third_login);
        mIvLoginWechat = (ImageView) findViewById(R.id.iv_login_wechat);
        mIvLoginQq = (ImageView) findViewById(R.id.iv_login_qq);
        mIvLoginWeibo = (ImageView) findViewById(R.id.iv_login_weibo);
        mIvLoginNewegg = (ImageView) findViewById(R.id.iv_login_newegg);

        // RESULT_CANCELED tells the caller that no login happened.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mIvClearNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.clearPhone();
            }
        });
        mIvClearPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.clearPassword();
            }
        });
        mTvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.gotoRegister();
            }
        });
        mTvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.gotoForgotPassword();
            }
        });
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.login();
            }
        });
        mBtnThirdLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.thirdLogin();
            }
        });
        // The keyboard's Done action on the password field submits just like the login button.
        // Returning true consumes that action; any other action is left to the default handling.
        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.login();
                    return true;
                }
                return false;
            }
        });
        // The password starts masked; the toggle below flips between masked and plain text.
        mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mIvShowPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A HideReturnsTransformationMethod means the text is currently visible, so this
                // click masks it again and swaps the icon.
                if (mEtPassword.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvShowPsw.setImageResource(R.drawable.ic_show_psw);
                } else {
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvShowPsw.setImageResource(R.drawable.ic_hide_psw);
                }
                // keep the cursor at the end after switching visibility
                CharSequence text = mEtPassword.getText();
                // An EditText's getText returns an Editable, which is Spannable, so this cast
                // holds.
                Selection.setSelection((Spannable) text, text.length());
            }
        });


        mIvLoginWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks must pass: the SDK must support the login and the package must be
                // installed. The dialog opens before loginByWechat and is closed by onLoginError
                // or onLoginCancel. Failing either check shows the same toast.
                boolean canWechatLogin = UserCenterSDK.canWechatLogin();
                if (canWechatLogin) {
                    boolean wechatInstalled = SystemUtils.isAppInstalled(getBaseContext(), "com.tencent.mm");
                    if (wechatInstalled) {
                        showWaiting();
                        loginByWechat();
                    } else {
                        AppToast.showToast("微信未安装");
                    }
                } else {
                    AppToast.showToast("微信未安装");
                }

            }
        });

        mIvLoginQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same two checks as the WeChat button. When the SDK reports QQ login unavailable,
                // the click has no visible effect.
                boolean canQQLogin = UserCenterSDK.canQQLogin();
                if (canQQLogin) {
                    boolean qqInstalled = SystemUtils.isAppInstalled(getBaseContext(), "com.tencent.mobileqq");
                    if (qqInstalled) {
                        showWaiting();
                        loginByQQ();
                    } else {
                        AppToast.showToast("QQ未安装");
                    }
                }
            }
        });
        mIvLoginWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as QQ. With SDK support missing, nothing happens; with the app
                // missing, a toast is shown.
                boolean canWeiboLogin = UserCenterSDK.canWeiboLogin();
                if (canWeiboLogin) {
                    boolean weiboInstalled = SystemUtils.isAppInstalled(getBaseContext(), "com.sina.weibo");
                    if (weiboInstalled) {
                        showWaiting();
                        loginByWeibo();
                    } else {
                        AppToast.showToast("微博未安装");
                    }
                }
            }
        });

        mIvLoginNewegg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result. RESULT_OK under NEW_EGG_ID then goes straight to
                // onLoginSuccess.
                Intent intent = new Intent(LoginActivity.this, NewEggLoginActivity.class);
                startActivityForResult(intent, NEW_EGG_ID);
            }
        });
    }


    /**
     * Trimmed before checking. For example, "   " trims to an empty string and gets the
     * phone_empty toast, while a non-empty value must also pass RegexpUtils.isPhoneNum. A null
     * return means the user has already been told why, so callers should simply stop.
     */
    @Override
    public String getPhone() {
        String phone = mEtAccount.getText().toString().trim();
        if (phone.length() == 0) {
            AppToast.showToast(R.string.phone_empty);
            return null;
        } else if (!RegexpUtils.isPhoneNum(phone)) {
            AppToast.showToast(R.string.phone_error);
            return null;
        }
        return phone;
    }

    /**
     * Same contract as getPhone. An empty input gets psw_unfilled; anything that fails
     * RegexpUtils.isMixPassword gets psw_error and returns null.
     */
    @Override
    public String getPassword() {
        String password = mEtPassword.getText().toString().trim();
        if (password.length() == 0){
            AppToast.showToast(R.string.psw_unfilled);
            return null;
        }
        if (!RegexpUtils.isMixPassword(password)) {
            AppToast.showToast(R.string.psw_error);
            return null;
        }
        return password;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so backing out of a sub-screen leaves this one
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // With isLogon true, registration has already logged the user in. This path
                // finishes with RESULT_OK straight away, without going through onLoginSuccess.
                // Otherwise the registered account is put into the field so the user can log in.
                case REGISTER_ID:
                    String account = data.getStringExtra("account");
                    boolean isLogon = data.getBooleanExtra("isLogon", false);
                    if (isLogon) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        mEtAccount.setText(account);
                    }
                    break;
                case NEW_EGG_ID:

                    // The returned intent is not read; success here is the result code alone.
                    onLoginSuccess();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void showWaiting() {
        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }

    @Override
    public void hiddenWaiting() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    @Override
    public void moveToRegister() {
        Intent intent = new Intent(getBaseContext(), RegisterActivity.class);
        // Started for a result so that a completed registration comes back through REGISTER_ID.
        startActivityForResult(intent, REGISTER_ID);
    }

    @Override
    public void moveToResetPassword() {
        Intent intent = new Intent(getBaseContext(), ResetPasswordActivity.class);
        // Started without a result; after a reset, the user returns here and logs in manually.
        startActivity(intent);
    }

    /**
     * The waiting dialog stays up until the asynchronous family-member request answers. The screen
     * only closes with RESULT_OK once that data is stored.
     */
    @Override
    public void onLoginSuccess() {
        //获取家庭成员
        HeathMethods.getInstance().getRelatives(new BaseSubscriber<List<RelativeMemberEntity>>() {
            @Override
            public void onError(Throwable e) {
                // On failure, the session is logged out and the screen stays open. This way the
                // user is never left logged in without family-member data.
                super.onError(e);
                hiddenWaiting();
                AppToast.showToast("获取家庭成员失败，请重新登录");
                UserCenterSDK.logout();
            }

            @Override
            public void onNext(List<RelativeMemberEntity> relativeMemberEntities) {
                hiddenWaiting();
                // Stored before finish so that screens opened after login can read the list from
                // RelativeMemberManager.
                RelativeMemberManager.getInstance().setRelatives(relativeMemberEntities);
                invoker = getIntent().getParcelableExtra("INTERCEPTOR_INVOKER");
                flags = getIntent().getIntArrayExtra("INTERCEPTOR_FLAG");
                // The carrier, when present, is invoked with this activity and the flags before
                // the result is set and the screen finishes. A missing carrier just skips this
                // step.
                if (invoker != null) {
                    invoker.invoke(LoginActivity.this, flags);
                }
                setResult(RESULT_OK);
                finish();

            }
        });
    }

    @Override
    protected void onLoginError() {
        hiddenWaiting();

    }

    @Override
    protected void onLoginCancel() {
        hiddenWaiting();

    }

    @Override
    protected void onDestroy() {
        // The presenter is told first, while this view is still intact, and only then does the
        // base class tear down.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClearPhone() {
        mEtAccount.setText("");
    }

    @Override
    public void onClearPassword() {
        mEtPassword.setText("");
    }
}
