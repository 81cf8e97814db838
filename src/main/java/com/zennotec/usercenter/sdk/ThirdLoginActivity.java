/*
 * Signs a user in through Facebook, Twitter, QQ, WeChat or Weibo, gathers a source name, account
 * id, nickname and avatar URL, and hands them to UserCenterSDK.thirdLogin; subclasses learn the
 * outcome through onLoginSuccess, onLoginError or onLoginCancel. onCreate must run before any
 * loginBy method, because it builds the clients and callbacks for each provider the SDK enables,
 * and those methods use them. Providers that open another screen first set mThirdMode, so
 * onActivityResult knows which SDK should receive the result. WeChat instead reports back through
 * local broadcasts caught by wxReceiver, which is registered in onCreate and unregistered in
 * onDestroy under the same condition.
 */
package com.zennotec.usercenter.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zennotec.usercenter.sdk.network.BaseSubscriber;
import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.WBUserEntity;
import com.zennotec.usercenter.sdk.network.request.WBService;
import com.zennotec.usercenter.sdk.tools.JsonUtils;
import com.zennotec.usercenter.sdk.wxapi.WXService;
import com.zennotec.usercenter.sdk.wxapi.WXUserInfo;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThirdLoginActivity extends RxAppCompatActivity {

    /**
     * Codes stored in mThirdMode; USE_WECHAT is never assigned in this class because WeChat's
     * result comes by broadcast, not through onActivityResult.
     */
    private static final int USE_FACEBOOK = 1;
    private static final int USE_TWITTER = 2;
    private static final int USE_QQ = 3;
    private static final int USE_WECHAT = 4;
    private static final int USE_WEIBO = 5;

    // Facebook
    private CallbackManager mFacebookCallback;

    // Twitter
    private TwitterAuthClient mTwitterAuthClient;
    /**
     * Built in onCreate only when Twitter login is enabled; loginByTwitter passes it to
     * mTwitterAuthClient, which stays null otherwise.
     */
    private Callback<TwitterSession> mTwitterCallback;

    // QQ
    private Tencent mTencent;
    /**
     * Receives the result of mTencent.login, both directly and through
     * Tencent.onActivityResultData, then fetches the QQ profile.
     */
    private IUiListener mTencentListener;

    // Weibo
    private SsoHandler mWeiboSsoHandler;
    /**
     * Passed to WbSdk.install in onCreate; SsoHandler instances are created later in loginByWeibo.
     */
    private AuthInfo mWeiboAuthInfo;



    /**
     * -1 means no login is waiting on an activity result, so onActivityResult falls to the default
     * case and forwards nothing.
     */
    private int mThirdMode = -1;
    /**
     * Last profile sent to thirdLogin; overwritten on each successful provider login.
     */
    private String cacheSource;
    private String cacheSourceId;
    private String cacheNickname;
    private String cacheAvatar;

    /**
     * Final outcome for subclasses; onLoginError covers both provider failures and a failed
     * thirdLogin call.
     */
    protected abstract void onLoginSuccess();
    protected abstract void onLoginError();
    protected abstract void onLoginCancel();

    /**
     * Common end point of every provider path: logs and caches the profile, clears mThirdMode so
     * later activity results are not forwarded, then calls thirdLogin. onLoginSuccess fires only
     * when that call's subscriber receives a UserEntity, not when the provider alone succeeds.
     */
    private void doOnLoginSuccess(String source, String sourceId, String nickname, String avatar) {
        Log.d("ThirdLoginActivity", source);
        Log.d("ThirdLoginActivity", sourceId);
        Log.d("ThirdLoginActivity", nickname);
        Log.d("ThirdLoginActivity", avatar);
        cacheSource = source;
        cacheSourceId = sourceId;
        cacheNickname = nickname;
        cacheAvatar = avatar;

        mThirdMode = -1;
        UserCenterSDK.thirdLogin(new BaseSubscriber<UserEntity>() {
            @Override
            public void onError(Throwable e) {
                onLoginError();
            }

            @Override
            public void onNext(UserEntity userEntity) {
                onLoginSuccess();
            }
        }, cacheSource, cacheSourceId, cacheNickname, cacheAvatar);
    }

    /**
     * Uses an existing access token when there is one; without a token it starts the Facebook
     * login screen, whose result reaches the callback registered in onCreate.
     */
    protected void loginByFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
            // Without a cached Profile, a Graph "me" request fetches id, name and picture URL
            // asynchronously.
            if (Profile.getCurrentProfile() == null) {
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.d("ThirdLoginActivity", object.toString());

                        try {
                            String id = object.getString("id");
                            String name = object.getString("name");
                            // Reads picture.data.url; a missing key at any level throws
                            // JSONException, which ends in onLoginError.
                            String pic = object.getJSONObject("picture")
                                    .getJSONObject("data")
                                    .getString("url");

                            doOnLoginSuccess("facebook", id , name, pic);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onLoginError();
                        }
                    }
                });
                Bundle param = new Bundle();
                // The fields list shapes the response; "picture" must be in it for the nested
                // lookup above to find a URL.
                param.putString("fields", "id,name,picture,cover");
                request.setParameters(param);
                request.executeAsync();
            } else {
                Profile profile = Profile.getCurrentProfile();

                // With a cached Profile, no request is made: the id comes from the token and the
                // picture URI is requested at 300 by 300.
                doOnLoginSuccess("facebook",
                        accessToken.getUserId(),
                        profile.getName(),
                        profile.getProfilePictureUri(300, 300).toString());
            }
        } else {
            // Set before launching, since the result comes back through onActivityResult to
            // mFacebookCallback.
            mThirdMode = USE_FACEBOOK;
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        }
    }

    protected void loginByTwitter() {
        // The mode must be set before authorize so onActivityResult routes the returned result to
        // mTwitterAuthClient.
        mThirdMode = USE_TWITTER;
        mTwitterAuthClient.authorize(this, mTwitterCallback);
    }

    protected void loginByQQ() {
        // A valid session skips the login screen and fetches the profile directly, taking the open
        // id from mTencent.
        if (mTencent.isSessionValid()) {
            QQToken qqToken = mTencent.getQQToken();
            UserInfo userInfo = new UserInfo(getApplicationContext(), qqToken);

            IUiListener iUiListener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    JSONObject jsonObject = (JSONObject) o;

                    String nickname = jsonObject.optString("nickname");
                    // optString returns an empty string for a missing key instead of throwing, so
                    // an absent nickname or avatar reaches thirdLogin as "".
                    String figureurl = jsonObject.optString("figureurl_qq_1");
                    doOnLoginSuccess("qq", mTencent.getOpenId(), nickname, figureurl);
                }

                @Override
                public void onError(UiError uiError) {
                    onLoginError();
                }

                @Override
                public void onCancel() {
                    onLoginCancel();
                }
            };
            userInfo.getUserInfo(iUiListener);
        } else {
            // Without a session, login goes through mTencentListener, and the mode lets
            // onActivityResult pass the result to it.
            mThirdMode = USE_QQ;
            mTencent.login(this, "all", mTencentListener);
        }
    }

    /**
     * Only sends the auth request with the userinfo scope; the result arrives later as a broadcast
     * to wxReceiver. If WeChat is not installed, no request is sent and no subclass callback runs.
     */
    protected void loginByWechat() {

        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, UserCenterSDK.getWechat_Id(), false);
        iwxapi.registerApp(UserCenterSDK.getWechat_Id());
        if (iwxapi != null && iwxapi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            iwxapi.sendReq(req);
        }

    }

    protected void loginByWeibo() {
        mThirdMode = USE_WEIBO;

        // A new SsoHandler on each call; onActivityResult forwards to whichever one was created
        // last.
        mWeiboSsoHandler = new SsoHandler(this);
        mWeiboSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(final Oauth2AccessToken token) {
                // The Weibo token and uid are used to load the name and avatar through WBService;
                // the uid becomes the source id.
                WBService.getInstance()
                        .getUserInfo(new BaseSubscriber<WBUserEntity>() {
                            @Override
                            public void onError(Throwable e) {
                                onLoginError();
                            }

                            @Override
                            public void onNext(WBUserEntity wbUserEntity) {
                                doOnLoginSuccess("weibo", token.getUid(),
                                        wbUserEntity.getName(),
                                        wbUserEntity.getProfile_image_url());
                            }
                        }, token.getToken(), token.getUid());
            }
            @Override
            public void cancel() {
                onLoginCancel();
            }
            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                onLoginError();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the provider that started the current login receives the result; after
        // doOnLoginSuccess resets the mode, further results are ignored.
        switch (mThirdMode) {
            case USE_FACEBOOK:
                mFacebookCallback.onActivityResult(requestCode, resultCode, data);
                break;
            case USE_TWITTER:
                mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
                break;
            case USE_QQ:
                Tencent.onActivityResultData(requestCode, resultCode, data, mTencentListener);
                break;
            case USE_WEIBO:
                mWeiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both services are initialised every time, whichever providers are enabled.
        WBService.getInstance().init();
        WXService.getInstance().init();

        // Facebook
        if (UserCenterSDK.canFacebookLogin()) {
            mFacebookCallback = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mFacebookCallback, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The Graph request repeats the one in loginByFacebook, this time with the
                    // token from the fresh login.
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            Log.d("ThirdLoginActivity", object.toString());

                            try {
                                String id = object.getString("id");
                                String name = object.getString("name");
                                String pic = object.getJSONObject("picture")
                                        .getJSONObject("data")
                                        .getString("url");

                                doOnLoginSuccess("facebook", id , name, pic);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onLoginError();
                            }
                        }
                    });
                    Bundle param = new Bundle();
                    param.putString("fields", "id,name,picture,cover");
                    request.setParameters(param);
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                    onLoginCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    onLoginError();
                }
            });
        }

        // Twitter
        if (UserCenterSDK.canTwitterLogin()) {
            TwitterAuthConfig authConfig = new TwitterAuthConfig(UserCenterSDK.getTwitter_Key(), UserCenterSDK.getTwitter_Secret());
            // TwitterCore must be registered with Fabric before TwitterAuthClient is built and
            // before TwitterCore.getInstance is used in the callback.
            Fabric.with(ThirdLoginActivity.this, new TwitterCore(authConfig));
            mTwitterAuthClient = new TwitterAuthClient();
            mTwitterCallback = new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {

                    // After authorization, the account's User record supplies the string id, name
                    // and profile image URL.
                    TwitterCore.getInstance().getApiClient().getAccountService()
                            .verifyCredentials(false,false, new Callback<User>() {
                        @Override
                        public void success(Result<User> result) {

                            doOnLoginSuccess("twitter", result.data.idStr,
                                    result.data.name,
                                    result.data.profileImageUrl);
                        }

                        @Override
                        public void failure(TwitterException exception) {
                            onLoginError();
                        }
                    });
                }

                @Override
                public void failure(TwitterException exception) {
                    onLoginError();
                }
            };
        }

        // QQ
        if (UserCenterSDK.canQQLogin()) {
            // mTencent is null unless QQ login is enabled, and loginByQQ reads it without
            // checking.
            mTencent = Tencent.createInstance(UserCenterSDK.getQq_id(), getApplicationContext());
            mTencentListener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    // A result that is not a JSONObject is dropped, and no subclass callback runs.
                    if (o instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) o;
                        final String openid = jsonObject.optString("openid");
                        String access_token = jsonObject.optString("access_token");
                        String expires_in = jsonObject.optString("expires_in");
                        // Storing the open id and token on mTencent lets the UserInfo request
                        // below use them, and lets a later loginByQQ take the valid-session path.
                        mTencent.setOpenId(openid);
                        mTencent.setAccessToken(access_token, expires_in);
                        QQToken qqToken = mTencent.getQQToken();

                        UserInfo userInfo = new UserInfo(getApplicationContext(), qqToken);

                        userInfo.getUserInfo(new IUiListener() {
                            @Override
                            public void onComplete(Object o) {
                                JSONObject jsonObject = (JSONObject) o;

                                String nickname = jsonObject.optString("nickname");
                                String figureurl = jsonObject.optString("figureurl_qq_1");
                                doOnLoginSuccess("qq", openid, nickname, figureurl);
                            }

                            @Override
                            public void onError(UiError uiError) {
                                onLoginError();
                            }

                            @Override
                            public void onCancel() {
                                onLoginCancel();
                            }
                        });

                    }
                }

                @Override
                public void onError(UiError uiError) {
                    onLoginError();
                }

                @Override
                public void onCancel() {
                    onLoginCancel();
                }
            };
        }

        // Weibo
        if (UserCenterSDK.canWeiboLogin()) {
            // Registers the app key and redirect URL with the Weibo SDK, passing an empty scope.
            mWeiboAuthInfo = new AuthInfo(this,
                    UserCenterSDK.getWeibo_Key(),
                    "https://api.weibo.com/oauth2/default.html",
                    "");
            WbSdk.install(this, mWeiboAuthInfo);
        }

        // WeChat
        if (UserCenterSDK.canWechatLogin()) {
            // These three actions map to success, failure and cancel in wxReceiver.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zennotec.usercenter.wx_login_success");
            filter.addAction("com.zennotec.usercenter.wx_login_fail");
            filter.addAction("com.zennotec.usercenter.wx_login_cancel");

            // Registered with the base context's LocalBroadcastManager; onDestroy must unregister
            // on that same manager.
            LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(wxReceiver, filter);
        }
    }

    private BroadcastReceiver wxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions not listed fall through and are ignored.
            switch (intent.getAction()) {
                case "com.zennotec.usercenter.wx_login_success":
                    String userInfo = intent.getStringExtra("user_info");
                    // The user_info extra is JSON parsed into WXUserInfo; its unionid, not an open
                    // id, is sent as the source id.
                    WXUserInfo wxUserInfo = JsonUtils.jsonToBean(userInfo, WXUserInfo.class);

                    doOnLoginSuccess("weixin", wxUserInfo.getUnionid(), wxUserInfo.getNickname(), wxUserInfo.getHeadimgurl());
                    break;
                case "com.zennotec.usercenter.wx_login_fail":
                    onLoginError();
                    break;
                case "com.zennotec.usercenter.wx_login_cancel":
                    onLoginCancel();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Facebook
        if (UserCenterSDK.canFacebookLogin()) {
            // Logging out clears the current Facebook token, so the next activity's
            // loginByFacebook opens the login screen again.
            LoginManager.getInstance().logOut();
        }

        // WeChat
        if (UserCenterSDK.canWechatLogin()) {
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(wxReceiver);
        }
    }
}
