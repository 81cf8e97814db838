/*
 * Static entry point for a user-center client. init stores the configuration, asks
 * UserCenterService for an app token and restores a saved login from SPUtil. It then either
 * reports that initialisation is finished, or refreshes the saved user token and profile first and
 * reports it afterwards. The login methods chain service calls with RxJava, record tokens through
 * setLoginInfo and keep the fetched profile in userEntity. All state lives in static fields shared
 * by every method, so init must run first, because it sets mApp, SPUtil and the service. Login,
 * logout, app-token failure and init completion are announced on UCRxBus and as local broadcasts.
 */
package com.zennotec.usercenter.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.IntRange;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.zennotec.usercenter.sdk.contacts.SPUtil;
import com.zennotec.usercenter.sdk.contacts.UserLoginInfo;
import com.zennotec.usercenter.sdk.network.BaseSubscriber;
import com.zennotec.usercenter.sdk.network.bean.entity.AppTokenEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.NewEggUserEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.ThirdLoginEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.TokenEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;
import com.zennotec.usercenter.sdk.rxbus.UCEvents;
import com.zennotec.usercenter.sdk.rxbus.UCRxBus;
import com.zennotec.usercenter.sdk.tools.AppToast;
import com.zennotec.usercenter.sdk.tools.JsonUtils;
import com.google.gson.JsonSyntaxException;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class UserCenterSDK {

    /**
     * Login records reported by other apps, keyed by client id. A later reply with the same client
     * id replaces the earlier one. It is filled by the receiver in collectionLoginInfo and read by
     * getOtherLogin and isThirdLogin.
     */
    private static Map<String, UserLoginInfo> loginMap = new HashMap<>();

    /**
     * Callback run by sendInitOver when initialisation finishes. Only the listener set at that
     * moment is called, and only once per init, because sendInitOver clears isIniting.
     */
    public interface OnInitComplectedListener{
        void initComplected();
    }

    /**
     * Values stored through SPUtil.setLoginSource by each login path and returned by
     * getLoginSource. LOGIN_SOURCE_UNLOGIN is written on logout and for unknown third-party
     * platforms.
     */
    public static final int LOGIN_SOURCE_UNLOGIN = -1;
    public static final int LOGIN_SOURCE_ZENNOTEC = 1;
    public static final int LOGIN_SOURCE_NEWEGG = 2;
    public static final int LOGIN_SOURCE_WECHAT = 3;
    public static final int LOGIN_SOURCE_QQ = 4;
    public static final int LOGIN_SOURCE_WEIBO = 5;
    public static final int LOGIN_SOURCE_FACEBOOK = 6;
    public static final int LOGIN_SOURCE_TWITTER = 7;


    /**
     * These actions are sent through LocalBroadcastManager, so only receivers in this process get
     * them. Each is paired with a UCRxBus event of the same meaning.
     */
    public static final String BROADCAST_LOGIN
            = "com.zennotec.usercenter.login";
    public static final String BROADCAST_LOGOUT
            = "com.zennotec.usercenter.logout";
    public static final String BROADCAST_APP_TOKEN_FAIL
            = "com.zennotec.usercenter.get_app_token_fail";
    public static final String BROADCAST_INIT_COMPLECTED
            = "com.zennotec.usercenter.init_complected";
    /**
     * Permission passed when registering the collection receiver, so only senders holding it can
     * deliver login replies to this app.
     */
    public static final String PERMISSION_LOGIN_INFO
            = "com.zennotec.usercenter.permission.LOGIN_INFO";

    /**
     * True from the start of init until sendInitOver runs. sendInitOver checks it so the
     * completion events fire once even when several callbacks reach it.
     */
    private static boolean isIniting = true;

    /**
     * Set by init and used for broadcasts and receivers, so any method that broadcasts needs init
     * to have run first.
     */
    private static Application mApp;
    /**
     * Non-null once a token arrived or a stored one was reused. getAppToken does nothing while it
     * is set.
     */
    private static String appToken;
    /**
     * The current client's saved login, loaded from SPUtil by readLoginInfo and replaced through
     * setLoginInfo. It is null when nothing was saved.
     */
    private static UserLoginInfo loginInfo;
    /**
     * Last profile fetched by a login chain or by refreshUserInfo. getUserInfo hides the null
     * case.
     */
    private static UserEntity userEntity;

    /**
     * When false, a network failure during token or profile refresh does not log the user out. An
     * HTTP 401 from refreshUserInfo still does.
     */
    private static boolean mAutoLogout = true;
    /**
     * Counts the retries left in getAppToken. It starts at 2, which gives three requests in all
     * before the stored-token fallback, and is reset to 2 after that fallback.
     */
    private static int retryTimes = 2;

    private static OnInitComplectedListener onInitComplectedListener;

    /**
     * These flags start false and are set by collectionThirdLoginInfo from the app's manifest
     * meta-data. The matching keys and secrets are stored only when the flag becomes true.
     */
    private static boolean canFacebook = false;
    private static boolean canTwitter = false;
    private static boolean canQQ = false;
    private static boolean canWechat = false;
    private static boolean canWeibo = false;
    private static String twitter_Key;
    private static String twitter_Secret;
    private static String qq_id;
    private static String weibo_Key;
    private static String weibo_Secret;
    private static String wechat_Id;
    private static String wechat_Secret;

    private static int server_mode;

    public static boolean canFacebookLogin() {
        return canFacebook;
    }

    public static boolean canQQLogin() {
        return canQQ;
    }

    public static boolean canTwitterLogin() {
        return canTwitter;
    }

    public static boolean canWechatLogin() {
        return canWechat;
    }

    public static boolean canWeiboLogin() {
        return canWeibo;
    }

    /**
     * Asks other apps for their stored logins and collects their replies into loginMap for ten
     * seconds. The receiver is registered before the request is broadcast, so early replies are
     * not lost.
     */
    private static void collectionLoginInfo(){
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.zennotec.usercenter.collection_result")) {
                    String appId = intent.getStringExtra("appId");
                    String other = intent.getStringExtra("login");
                    int mode = intent.getIntExtra("mode",-1);
                    // Replies from this package are skipped, and so are replies whose mode differs
                    // from the one init wrote with SPUtil.writeMode. A reply without a mode extra
                    // reads as -1 and is skipped unless the stored mode is also -1.
                    if (!mApp.getPackageName().equals(appId) && (mode == SPUtil.readMode())) {
                        try {
                            // A malformed JSON payload is logged and dropped. A null result adds
                            // nothing to the map.
                            UserLoginInfo info = JsonUtils.jsonToBean(other, UserLoginInfo.class);
                            if (info != null)
                                loginMap.put(info.getClient_id(), info);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("UserCenterSDK","收到来自"+appId+"信息采集反馈广播:Mode为 "+mode);
                    Log.d("UserCenterSDK", JsonUtils.objectToJson(loginMap.keySet()));
                }
            }
        };
        mApp.registerReceiver(br,new IntentFilter("com.zennotec.usercenter.collection_result"),
                PERMISSION_LOGIN_INFO, null);
        // After ten seconds the receiver is unregistered, so replies that arrive later are
        // ignored. No scheduler is given, so the timer uses RxJava's default one for timer.
        Observable.timer(10,TimeUnit.SECONDS)
                .doOnNext(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        mApp.unregisterReceiver(br);
                    }
                })
                .subscribe();
        Intent intent = new Intent();
        intent.setAction("com.zennotec.usercenter.collection");
        intent.putExtra("appId",mApp.getPackageName());
        // Includes apps in the stopped state, so their manifest receivers can also get the
        // request.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mApp.sendBroadcast(intent);
        Log.d("UserCenterSDK","发送信息采集广播");
    }

    /**
     * Reads manifest meta-data to decide which third-party logins are offered. A missing or empty
     * key leaves the flag false. Any exception, such as a missing package entry, is printed and
     * leaves the flags as they were.
     */
    private static void collectionThirdLoginInfo(Application context) {
        try {
            ApplicationInfo appInfo = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // With no meta-data bundle at all, every flag keeps its previous value, which is false
            // on first use.
            if (appInfo.metaData != null) {
                // Only a flag is kept for this key. The id itself is not stored.
                String facebookAppId = appInfo.metaData.getString("com.facebook.sdk.ApplicationId", "");
                if (facebookAppId == null || facebookAppId.equals("")) {
                    canFacebook = false;

                } else {
                    canFacebook = true;
                }

                String twitterKey = appInfo.metaData.getString("io.fabric.ApiKey", "");
                String twitterSecret = appInfo.metaData.getString("io.fabric.ApiSecret", "");
                if (twitterKey == null || twitterKey.equals("")) {
                    canTwitter = false;
                } else {
                    canTwitter = true;
                    twitter_Key = twitterKey;
                    twitter_Secret = twitterSecret;

                }

                String qq = appInfo.metaData.getString("com.tencent.QQ.AppId", "");
                if (qq == null || qq.equals("")) {
                    canQQ = false;

                } else {
                    canQQ = true;
                    // replace removes every occurrence of "qq", not only a leading one. For
                    // example, "qqABC" becomes "ABC".
                    qq_id = qq.replace("qq", "");
                }

                String weiboKey = appInfo.metaData.getString("com.sina.weibo.AppKey", "");
                String weiboSecret = appInfo.metaData.getString("com.sina.weibo.AppSecret", "");
                if (weiboKey == null || weiboKey.equals("")) {

                    canWeibo = false;
                } else {
                    canWeibo = true;
                    // Every occurrence of "wb" is removed from the key, in the same way as the QQ
                    // id above.
                    weibo_Key = weiboKey.replace("wb", "");
                    weibo_Secret = weiboSecret;
                }

                String wechatId = appInfo.metaData.getString("com.tencent.wechat.AppId", "");
                String wechatSecret = appInfo.metaData.getString("com.tencent.wechat.AppSecret", "");
                if (wechatId == null || wechatId.equals("")) {
                    canWechat = false;
                } else {
                    // WeChat is offered only when the app id is set and the WeChat app is
                    // installed. The API object is unregistered again once the check succeeds.
                    IWXAPI api = WXAPIFactory.createWXAPI(mApp.getApplicationContext(), wechatId, false);
                    api.registerApp(wechatId);
                    if (null == api || !api.isWXAppInstalled()){
                        canWechat = false;
                    }else{
                        canWechat = true;
                        wechat_Id = wechatId;
                        wechat_Secret = wechatSecret;
                        api.unregisterApp();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the app token asynchronously. On success it is stored in the service, in SPUtil and
     * in appToken. On failure it retries until retryTimes reaches 0. Each retry starts a new
     * request before retryTimes is decremented.
     */
    protected static void getAppToken(){
        if (appToken == null) {
            UserCenterService.getInstance().appToken(new BaseSubscriber<AppTokenEntity>() {
                @Override
                public void onError(Throwable e) {
                    if (retryTimes == 0){
                        //使用已经存储的token作为AppToken
                        long now = System.currentTimeMillis();
                        long saveT = SPUtil.getAppTokenTime();
                        // A stored token is reused if it was saved less than seven whole days ago.
                        // For example, 6.9 days gives 6 and it is reused, while 7.2 days gives 7
                        // and the failure is broadcast. A saved time of -1 means nothing is
                        // stored.
                        if (saveT != -1 && (now - saveT)/DateUtils.DAY_IN_MILLIS < 7) {
                            UserCenterService.getInstance().setAppToken(SPUtil.getAppToken());
                            appToken = SPUtil.getAppToken();
                        }else {
                            //通知无法获取AppToken
                            sendAppTokenFail();
                        }
                        retryTimes = 2;
                    }else{
                        getAppToken();
                        retryTimes--;
                        Log.d("UserCenterSDK", "获取AppToken失败，重新尝试，当前" + (3 - retryTimes));
                    }
                }

                @Override
                public void onNext(AppTokenEntity entity) {
                    UserCenterService.getInstance().setAppToken(entity.getAccess_token());
                    SPUtil.setAppToken(entity.getAccess_token());
                    appToken = entity.getAccess_token();
                }
            });
        }
    }

    public static int getLoginSource() {
        return SPUtil.getLoginSource();
    }

    /**
     * Picks the collected entry that is logged in and has the latest login time. It returns null
     * when loginMap is empty or no entry is logged in.
     */
    private static UserLoginInfo getOtherLogin(){
        UserLoginInfo last = null;
        for (UserLoginInfo info : loginMap.values()) {
            if (info.isLogin_status()){
                if (last == null)
                    last = info;
                else if (last.getLogin_time().getTime() < info.getLogin_time().getTime())
                    last = info;
            }
        }
        return last;
    }

    public static String getQq_id() {
        return qq_id;
    }

    public static int getServerMode() {
        return server_mode;
    }

    public static String getTwitter_Key() {
        return twitter_Key;
    }

    public static String getTwitter_Secret() {
        return twitter_Secret;
    }

    /**
     * When no profile has been fetched, this returns a new empty UserEntity each time. That object
     * is not stored, so changes to it are lost.
     */
    public static UserEntity getUserInfo() {
        if (userEntity == null){
            return new UserEntity();
        }
        return userEntity;
    }

    /**
     * Returns an empty string rather than null when the user is not logged in, so callers can test
     * for emptiness.
     */
    public static String getUserToken(){
        if (!isLogin()) {
            return "";
        }
        return loginInfo.getAccess_token();
    }

    /**
     * Builds the Authorization header value by prefixing "Bearer " to the access token. It also
     * returns an empty string when not logged in.
     */
    public static String getUserTokenWithBearer(){
        if (!isLogin()) {
            return "";
        }
        return "Bearer "+loginInfo.getAccess_token();
    }

    public static String getWechat_Id() {
        return wechat_Id;
    }

    public static String getWechat_Secret() {
        return wechat_Secret;
    }

    public static String getWeibo_Key() {
        return weibo_Key;
    }

    public static String getWeibo_Secret() {
        return weibo_Secret;
    }

    /**
     * 进行初始化
     * @param application
     * @param mode
     * @param clientId
     * @param clientSecret
     */
    public static void init(Application application ,
                            @IntRange(from = 1, to = 3) int mode,
                            String clientId,
                            String clientSecret){
        // Uses an overdue time of 10 and turns automatic logout on.
        init(application, mode, clientId, clientSecret, 10, true);
    }

    /**
     * 进行初始化
     * @param application
     * @param mode
     * @param clientId
     * @param clientSecret
     * @param overdueTime
     */
    public static void init(Application application ,
                            @IntRange(from = 1, to = 3) int mode,
                            String clientId,
                            String clientSecret,
                            @IntRange(from = 1, to = 10) int overdueTime){
        // Turns automatic logout on.
        init(application, mode, clientId, clientSecret, overdueTime, true);
    }

    /**
     * 进行初始化
     * @param context
     * @param mode
     * @param clientId
     * @param clientSecret
     * @param overdueTime
     * @param autoLogout
     */
    public static void init(final Application context ,
                            @IntRange(from = 1, to = 3) int mode,
                            String clientId,
                            String clientSecret,
                            @IntRange(from = 1, to = 10) int overdueTime,
                            boolean autoLogout){
        Log.d("UserCenterSDK", "初始化UserCenter");
        isIniting = true;
        mAutoLogout = autoLogout;
        mApp = context;
        AppToast.init(context);
        SPUtil.init(context);
        // No scheduler is applied, so CountryCodeUtil.init runs on the calling thread during
        // subscribe.
        Observable.empty().doOnCompleted(new Action0() {
            @Override
            public void call() {
                CountryCodeUtil.init(context);
            }
        }).subscribe();
        String lan = Locale.getDefault().getLanguage();
        String coun = Locale.getDefault().getCountry();
        // Builds a language tag from the default locale. For example, language "en" and country
        // "US" give "en-US".
        String language = lan+"-"+coun;
        UserCenterService.getInstance().init(language,mode,clientId,clientSecret,overdueTime);
        SPUtil.writeMode(mode);
        // This request is asynchronous, so init goes on without waiting for the token.
        getAppToken();
        readLoginInfo();
        collectionLoginInfo();
        collectionThirdLoginInfo(context);
        // With no saved login, initialisation ends here. A saved login that is at least seven days
        // old is logged out. A newer one has its token refreshed, and initialisation ends in that
        // callback chain.
        if (!isLogin()) {
            sendInitOver();
        }else{
            String userName = loginInfo.getLogin_name();
            String refreshToken = loginInfo.getRefresh_token();
            long loginDate = loginInfo.getLogin_time().getTime();
            long nowDate = Calendar.getInstance().getTime().getTime();
            // Elapsed whole days since the last setLoginInfo. For example, eight days and one hour
            // gives 8, so the user is logged out. Six days gives 6, so the token is refreshed.
            long interval = (nowDate - loginDate)/DateUtils.DAY_IN_MILLIS;
            if (interval >= 7){
                logout();
                sendInitOver();
            }else {
                refreshUserToken(userName, refreshToken);
            }
        }
    }

    /**
     * 进行初始化
     * @param application
     * @param mode
     * @param clientId
     * @param clientSecret
     * @param autoLogout
     */
    public static void init(Application application ,
                            @IntRange(from = 1, to = 3) int mode,
                            String clientId,
                            String clientSecret,
                            boolean autoLogout){
        // Uses an overdue time of 10.
        init(application, mode, clientId, clientSecret, 10, autoLogout);
    }

    /**
     * 默认初始化SDK
     * @param application
     * @param clientId
     * @param clientSecret
     */
    public static void init(Application application,
                            String clientId,
                            String clientSecret){
        // Uses UserCenterService.REHEARSAL_MODE, an overdue time of 10 and automatic logout.
        init(application, UserCenterService.REHEARSAL_MODE, clientId, clientSecret, 10, true);
    }

    public static boolean isIniting() {
        return isIniting;
    }

    /**
     * 判断用户是否登录
     * @return
     */
    public static boolean isLogin(){
        // A saved login marked as logged out counts as not logged in, even though its tokens are
        // still stored.
        if (loginInfo == null) {
            return false;
        }
        return loginInfo.isLogin_status();
    }

    /**
     * True if any collected login from another app is marked as logged in. It checks nothing about
     * this app's own login.
     */
    public static boolean isThirdLogin(){
        for (UserLoginInfo info : loginMap.values()) {
            if (info.isLogin_status()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用户使用账号进行登录
     * @param subscriber
     * @param account
     * @param password
     */
    public static void login(
            Subscriber<UserEntity> subscriber,
            final String account,
            final String password){
        UserCenterService.getInstance()
                .login(account,password)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Response<TokenEntity>>>() {
                    @Override
                    public Observable<? extends Response<TokenEntity>> call(Throwable throwable) {
                        return Observable.error(new UnknownHostException());
                    }
                })
                .flatMap(new Func1<Response<TokenEntity>, Observable<UserEntity>>() {
                    @Override
                    public Observable<UserEntity> call(Response<TokenEntity> response) {
                        if (response.isSuccessful()) {
                            // refreshInfo is false because this chain fetches the profile itself
                            // below. The token is saved before the profile request, so a failed
                            // profile fetch still leaves the user logged in.
                            UserCenterSDK.setLoginInfo(account,
                                    response.body().getAccess_token(),
                                    response.body().getRefresh_token(),
                                    false);
                            SPUtil.setLoginSource(LOGIN_SOURCE_ZENNOTEC);
                            return UserCenterService.getInstance().getUserInfo(response.body().getAccess_token());
                        }else{
                            return Observable.error(new HttpException(response));
                        }
                    }
                })
                .doOnNext(new Action1<UserEntity>() {
                    @Override
                    public void call(UserEntity entity) {
                        // The profile is cached before the subscriber's onNext sees it.
                        userEntity = entity;
                    }
                })
                .subscribe(subscriber);
    }

    /**
     * 将已存在的用户登录信息标记为未登录
     */
    public static void logout(){
        if (loginInfo != null) {
            loginInfo.setLogin_status(false);
            saveLoginInfo();
            SPUtil.setLoginSource(LOGIN_SOURCE_UNLOGIN);
        }
        UCRxBus.getInstance().send(UCEvents.LOGOUT);
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent(BROADCAST_LOGOUT));
    }

    /**
     * 不同步到电商进行登录
     * @param subscriber
     * @param account
     * @param password
     */
    public static void newEggLoginWithoutSync(
            Subscriber<UserEntity> subscriber,
            final String account,
            final String password){
        UserCenterService.getInstance()
                .loginNewEgg(account,password)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Response<NewEggUserEntity>>>() {
                    @Override
                    public Observable<? extends Response<NewEggUserEntity>> call(Throwable throwable) {
                        return Observable.error(new UnknownHostException());
                    }
                })
                .flatMap(new Func1<Response<NewEggUserEntity>, Observable<TokenEntity>>() {
                    @Override
                    public Observable<TokenEntity> call(Response<NewEggUserEntity> newEggUserEntityResponse) {
                        if (newEggUserEntityResponse.code() == 200) {
                            TokenEntity entity = new TokenEntity();
                            entity.setAccess_token(newEggUserEntityResponse.body().getAccess_token());
                            entity.setRefresh_token(newEggUserEntityResponse.body().getRefresh_token());
                            entity.setToken_type(newEggUserEntityResponse.body().getToken_type());
                            entity.setExpires_in(newEggUserEntityResponse.body().getExpires_in());
                            entity.setScope(newEggUserEntityResponse.body().getScope());
                            return Observable.just(entity);
                        }else if (newEggUserEntityResponse.code() == 302) {
                            try {
                                // The 302 body is read from errorBody because Retrofit treats that
                                // code as unsuccessful. If reading it fails, the chain ends with a
                                // new IOException.
                                NewEggUserEntity e = JsonUtils.jsonToBean(newEggUserEntityResponse.errorBody().string(),
                                        NewEggUserEntity.class);
                                return UserCenterService.getInstance().notSyncNewEgg(e.getToken());
                            } catch (IOException e) {
                                e.printStackTrace();
                                return Observable.error(new IOException());
                            }
                        }else{
                            return Observable.error(new HttpException(newEggUserEntityResponse));
                        }
                    }
                })
                .flatMap(new Func1<TokenEntity, Observable<UserEntity>>() {
                    @Override
                    public Observable<UserEntity> call(TokenEntity tokenEntity) {
                        // The three-argument setLoginInfo also starts refreshUserInfo, so the
                        // profile is requested there as well as by the next call in this chain.
                        UserCenterSDK.setLoginInfo(account,
                                tokenEntity.getAccess_token(),
                                tokenEntity.getRefresh_token());
                        SPUtil.setLoginSource(LOGIN_SOURCE_NEWEGG);
                        return UserCenterService.getInstance().getUserInfo(tokenEntity.getAccess_token());
                    }
                })
                .doOnNext(new Action1<UserEntity>() {
                    @Override
                    public void call(UserEntity entity) {
                        userEntity = entity;
                    }
                })
                .subscribe(subscriber);
    }

    /**
     * Loads the saved login JSON. A null or empty string leaves loginInfo as it was.
     */
    private static void readLoginInfo(){
        String str = SPUtil.readLoginInfo();
        if (str != null && !str.equals("")) {
            loginInfo = JsonUtils.jsonToBean(str, UserLoginInfo.class);
        }

    }

    /**
     * Fetches the profile and caches it. On a network failure it logs out only if mAutoLogout is
     * set. An HTTP 401 always logs out, and other errors keep the login. Every outcome calls
     * sendInitOver, which does nothing outside initialisation.
     */
    protected static void refreshUserInfo(String accessToken){
        UserCenterService.getInstance().getUserInfo(new BaseSubscriber<UserEntity>() {
            @Override
            public void onError(Throwable e) {
                if (e instanceof UnknownHostException){
                    if (mAutoLogout)
                        logout();
                }else if (e instanceof HttpException){
                    if (((HttpException)e).code() == 401){
                        logout();
                    }
                }
                sendInitOver();
            }

            @Override
            public void onNext(UserEntity entity) {
                userEntity = entity;
                sendInitOver();
            }
        }, accessToken, true, true, true);
    }

    /**
     * Exchanges the refresh token for new tokens during init. Any error logs out if mAutoLogout is
     * set and ends initialisation. Success saves the tokens without a profile refresh, then calls
     * refreshUserInfo, which ends initialisation.
     */
    private static void refreshUserToken(final String phone, String refreshToken){
        Log.d("UserCenterSDK", "刷新UserToken");
        UserCenterService.getInstance().refreshToken(new BaseSubscriber<TokenEntity>() {
            @Override
            public void onError(Throwable e) {
                if (mAutoLogout)
                    logout();
                sendInitOver();
                Log.e("UserCenterSDK",e.getMessage(),e);
            }

            @Override
            public void onNext(TokenEntity entity) {
                setLoginInfo(phone, entity.getAccess_token(), entity.getRefresh_token(), false);
                refreshUserInfo(entity.getAccess_token());
            }
        }, refreshToken);
    }

    /**
     * Stores loginInfo as JSON in SPUtil. Nothing is written when it is null.
     */
    private static void saveLoginInfo(){
        if (loginInfo != null) {
            String info = JsonUtils.objectToJson(loginInfo);
            SPUtil.writeLoginInfo(info);
        }
    }

    private static void sendAppTokenFail(){
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent(BROADCAST_APP_TOKEN_FAIL));
        UCRxBus.getInstance().send(UCEvents.APP_TOKEN_FAIL);
    }

    /**
     * Sends the completion broadcast and event and calls the listener, then clears isIniting.
     * Later calls after the same init therefore do nothing.
     */
    private static void sendInitOver(){
        if (isIniting) {
            LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent(BROADCAST_INIT_COMPLECTED));
            UCRxBus.getInstance().send(UCEvents.INIT_COMPLECTED);
            if (onInitComplectedListener != null){
                onInitComplectedListener.initComplected();
            }
            isIniting = false;
        }
    }

    /**
     * 存储用户的登录信息
     * @param loginName
     * @param accessToken
     * @param refreshToken
     */
    public static void setLoginInfo(
            String loginName,
            String accessToken,
            String refreshToken){
        setLoginInfo(loginName, accessToken, refreshToken, true);
    }

    /**
     * 存储用户的登录信息
     * @param loginName
     * @param accessToken
     * @param refreshToken
     * @param refreshInfo
     */
    private static void setLoginInfo(
            String loginName,
            String accessToken,
            String refreshToken,
            boolean refreshInfo){
        // The existing record object is reused and overwritten, so any references to the old
        // loginInfo see the new values. Login time is set to now, and init's seven-day check uses
        // that value.
        UserLoginInfo info = loginInfo;
        if (info == null)
            info = new UserLoginInfo();
        // The client id comes from the service, which init has configured.
        info.setClient_id(UserCenterService.getInstance().getClientId());
        info.setLogin_name(loginName);
        info.setAccess_token(accessToken);
        info.setRefresh_token(refreshToken);
        info.setLogin_status(true);
        info.setLogin_time(new Date(System.currentTimeMillis()));
        loginInfo = info;
        saveLoginInfo();
        // Internal callers that fetch the profile themselves pass false here so refreshUserInfo is
        // not started.
        if (refreshInfo)
            refreshUserInfo(accessToken);
        // Login events are sent after the record is saved, so listeners reading the login state
        // see the new tokens.
        UCRxBus.getInstance().send(UCEvents.LOGIN);
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent(BROADCAST_LOGIN));
    }

    public static void setOnInitComplectedListener(OnInitComplectedListener onInitComplectedListener) {
        UserCenterSDK.onInitComplectedListener = onInitComplectedListener;
    }

    protected static void setUserEntity(UserEntity userEntity) {
        UserCenterSDK.userEntity = userEntity;
    }

    /**
     * 登录后同步到电商
     * @param subscriber
     * @param token
     * @param isSync
     * @param accessToken
     * @param loginName
     */
    public static void syncNewEgg(Subscriber<UserEntity> subscriber,
                                 String token,
                                 boolean isSync,
                                 String accessToken,
                                 final String loginName){
        UserCenterService.getInstance()
                .syncNewEgg(token,isSync,accessToken,loginName)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends TokenEntity>>() {
                    @Override
                    public Observable<? extends TokenEntity> call(Throwable throwable) {
                        return Observable.error(new UnknownHostException());
                    }
                })
                .flatMap(new Func1<TokenEntity, Observable<UserEntity>>() {
                    @Override
                    public Observable<UserEntity> call(TokenEntity tokenEntity) {
                        UserCenterSDK.setLoginInfo(loginName, tokenEntity.getAccess_token(),
                                tokenEntity.getRefresh_token());
                        SPUtil.setLoginSource(LOGIN_SOURCE_NEWEGG);
                        return UserCenterService.getInstance().getUserInfo(tokenEntity.getAccess_token());
                    }
                })
                .doOnNext(new Action1<UserEntity>() {
                    @Override
                    public void call(UserEntity entity) {
                        userEntity = entity;
                    }
                })
                .subscribe(subscriber);
    }

    /**
     * Logs in with another app's session. The newest logged-in collected token is exchanged
     * through derivativeToken and saved under that app's login name. When nothing was collected,
     * the subscriber gets IllegalStateException at once and no request is made.
     */
    public static void thirdLogin(Subscriber<UserEntity> subscriber){
        final UserLoginInfo other = getOtherLogin();
        if (other != null) {
            UserCenterService.getInstance().derivativeToken(other.getAccess_token())
                    .onErrorResumeNext(new Func1<Throwable, Observable<? extends Response<TokenEntity>>>() {
                        @Override
                        public Observable<? extends Response<TokenEntity>> call(Throwable throwable) {
                            return Observable.error(new UnknownHostException());
                        }
                    })
                    .flatMap(new Func1<Response<TokenEntity>, Observable<UserEntity>>() {
                        @Override
                        public Observable<UserEntity> call(Response<TokenEntity> tokenEntityResponse) {
                            if (tokenEntityResponse.isSuccessful()) {
                                // The login source is not changed on this path.
                                UserCenterSDK.setLoginInfo(other.getLogin_name(),
                                        tokenEntityResponse.body().getAccess_token(),
                                        tokenEntityResponse.body().getRefresh_token(),
                                        false);
                                return UserCenterService.getInstance().getUserInfo(tokenEntityResponse.body().getAccess_token());
                            }else{
                                return Observable.error(new HttpException(tokenEntityResponse));
                            }
                        }
                    })
                    .doOnNext(new Action1<UserEntity>() {
                        @Override
                        public void call(UserEntity entity) {
                            userEntity = entity;
                        }
                    })
                    .subscribe(subscriber);
        }else{
            subscriber.onError(new IllegalStateException("No other app is logged in"));
        }
    }

    /**
     * 关联第三方登录
     * @param subscriber
     * @param platform
     * @param accessToken
     * @param nickname
     * @param headimg
     */
    protected static void thirdLogin(Subscriber<UserEntity> subscriber,
                                  final String platform,
                                  final String accessToken,
                                  final String nickname,
                                  final String headimg){
        UserCenterService.getInstance().thirdLogin(platform, accessToken, nickname, headimg)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Response<ThirdLoginEntity>>>() {
                    @Override
                    public Observable<? extends Response<ThirdLoginEntity>> call(Throwable throwable) {
                        return Observable.error(new UnknownHostException());
                    }
                })
                .flatMap(new Func1<Response<ThirdLoginEntity>, Observable<UserEntity>>() {
                    @Override
                    public Observable<UserEntity> call(Response<ThirdLoginEntity> response) {
                        if (response.isSuccessful()) {
                            UserCenterSDK.setLoginInfo(nickname,
                                    response.body().getAccess_token(),
                                    response.body().getRefresh_token());
                            // The strings must match exactly, including case. For example,
                            // "weixin" maps to LOGIN_SOURCE_WECHAT, while "WeChat" falls to the
                            // default.
                            switch (platform){
                                case "qq":
                                    SPUtil.setLoginSource(LOGIN_SOURCE_QQ);
                                    break;
                                case "weixin":
                                    SPUtil.setLoginSource(LOGIN_SOURCE_WECHAT);
                                    break;
                                case "weibo":
                                    SPUtil.setLoginSource(LOGIN_SOURCE_WEIBO);
                                    break;
                                case "facebook":
                                    SPUtil.setLoginSource(LOGIN_SOURCE_FACEBOOK);
                                    break;
                                case "twitter":
                                    SPUtil.setLoginSource(LOGIN_SOURCE_TWITTER);
                                    break;
                                default:
                                    SPUtil.setLoginSource(LOGIN_SOURCE_UNLOGIN);
                                    break;
                            }
                            return UserCenterService.getInstance().getUserInfo(response.body().getAccess_token());
                        }else{
                            return Observable.error(new HttpException(response));
                        }
                    }
                })
                .doOnNext(new Action1<UserEntity>() {
                    @Override
                    public void call(UserEntity entity) {
                        userEntity = entity;
                    }
                })
                .subscribe(subscriber);
    }

}
