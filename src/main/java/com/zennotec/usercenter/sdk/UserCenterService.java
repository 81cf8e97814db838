/*
 * Wraps a Retrofit client for the account service in one shared instance whose network settings
 * are saved as JSON through SPUtil, so that getInstance can rebuild the client later. The init
 * methods build an OkHttp client with a language header and request logging, pick the base URL by
 * mode, and create the IUserCenterService proxy. Methods that take a Subscriber apply
 * SchedulersTransformer and subscribe at once; some first update the user cached in UserCenterSDK
 * in doOnNext. The protected methods return cold Observables that run on the io scheduler and
 * deliver on the Android main thread. Every request needs init to have run first, and the calls
 * that send appToken also need setAppToken.
 */
package com.zennotec.usercenter.sdk;

import android.net.Uri;
import android.support.annotation.IntRange;
import android.util.Log;

import com.zennotec.usercenter.sdk.contacts.SPUtil;
import com.zennotec.usercenter.sdk.network.SchedulersTransformer;
import com.zennotec.usercenter.sdk.network.bean.body.AppTokenBody;
import com.zennotec.usercenter.sdk.network.bean.body.DerivativeTokenBody;
import com.zennotec.usercenter.sdk.network.bean.body.EmailBody;
import com.zennotec.usercenter.sdk.network.bean.body.ModPwdBody;
import com.zennotec.usercenter.sdk.network.bean.body.ModifyEmailBody;
import com.zennotec.usercenter.sdk.network.bean.body.ModifyPhoneBody;
import com.zennotec.usercenter.sdk.network.bean.body.ModifyUserInfoBody;
import com.zennotec.usercenter.sdk.network.bean.body.QRCodeBody;
import com.zennotec.usercenter.sdk.network.bean.body.RefreshTokenBody;
import com.zennotec.usercenter.sdk.network.bean.body.SMSBody;
import com.zennotec.usercenter.sdk.network.bean.body.ThirdLoginBody;
import com.zennotec.usercenter.sdk.network.bean.body.TokenBody;
import com.zennotec.usercenter.sdk.network.bean.body.UserBody;
import com.zennotec.usercenter.sdk.network.bean.body.UserTokenBody;
import com.zennotec.usercenter.sdk.network.bean.body.UsernameBody;
import com.zennotec.usercenter.sdk.network.bean.entity.AppTokenEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.AvatarPathEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.EmailEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.NewEggUserEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.RegisterEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.SMSEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.ThirdLoginEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.ThirdPartClientEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.TokenEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.UserEntity;
import com.zennotec.usercenter.sdk.network.bean.entity.UserInfoEntity;
import com.zennotec.usercenter.sdk.network.request.IUserCenterService;
import com.zennotec.usercenter.sdk.tools.JsonUtils;
import com.zennotec.usercenter.sdk.tools.RegexpUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserCenterService {
    /**
     * Values for ConfigureInfo.mode, checked in the switch in init. Any other number also selects
     * the rehearsal URL.
     */
    public static final int ONLINE_MODE = 1;
    public static final int REHEARSAL_MODE = 2;
    public static final int TEST_MODE = 3;
    /**
     * All three base URLs read the system property "health.server". When it is set, the same host
     * prefixes all three, so mode no longer changes the server. The "/account/v1/" suffix gives
     * the trailing slash that Retrofit requires of a base URL that has a path. These are computed
     * once, when the class loads.
     */
    private static final String ONLINE_URL = System.getProperty("health.server", "https://mops-api.account-service.example") + "/account/v1/";
    private static final String REHEARSAL_URL = System.getProperty("health.server", "https://mops-staging.account-service.example") + "/account/v1/";
    private static final String TEST_URL = System.getProperty("health.server", "https://mops-testing.account-service.example") + "/account/v1/";
    /**
     * Static and written only by init(ConfigureInfo). They stay null until then, and every body
     * that carries client credentials reads them when it is built.
     */
    private static String CLIENT_ID;
    private static String CLIENT_SECRET;
    /**
     * Stays null until init runs. getInstance uses null here to decide whether to restore the
     * saved configuration.
     */
    private IUserCenterService service;
    /**
     * Holds the already prefixed "Bearer ..." string from setAppToken and is sent unchanged as the
     * auth header by the app-level calls. It is null until setAppToken is called.
     */
    private String appToken;
    private Retrofit retrofit;

    private UserCenterService() {

    }

    /**
     * Restores the client the first time it is needed. When the stored configuration is null,
     * empty or "{}", nothing is built and the instance is returned with service still null. This
     * check is not synchronized, so two threads that arrive together can both run init; the last
     * one to finish sets the client.
     */
    public static UserCenterService getInstance() {
        if (SingletonHolder.INSTANCE.service == null) {
            String networkConfigure = SPUtil.getNetworkConfigure();
            Log.d("UserCenterService", "getInstance - networkConfigure loaded");
            Log.d("UserCenterService", "networkConfigure != null && !networkConfigure.equals:" + (networkConfigure != null && !networkConfigure.equals("")));
            if (networkConfigure != null && !networkConfigure.equals("") && !networkConfigure.equals("{}")) {
                // Reads the stored JSON a second time rather than reusing networkConfigure; both
                // reads return the value checked above.
                ConfigureInfo configureInfo = JsonUtils.jsonToBean(SPUtil.getNetworkConfigure(), ConfigureInfo.class);
                SingletonHolder.INSTANCE.init(configureInfo);
            }
        }
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds a new OkHttp client and Retrofit proxy on each call and replaces the old ones, so
     * calling init again switches server, language or timeout for all later requests.
     * configureInfo.language must not be null, because equals is called on it.
     */
    private void init(ConfigureInfo configureInfo) {
        CLIENT_ID = configureInfo.id;
        CLIENT_SECRET = configureInfo.secret;
        Log.d("UserCenterService", "init - configureInfo:" + configureInfo.toString());
        String language = null;
        // Only the exact string "zh-CN" is kept. Any other value, for example "zh-TW" or "fr-FR",
        // becomes "en-US".
        if (configureInfo.language.equals("zh-CN")) {
            language = configureInfo.language;
        } else {
            language = "en-US";
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The timeout is in seconds and bounds only the connect phase. The @IntRange on the other
        // init is a lint hint, so this value is not checked at runtime.
        builder.connectTimeout(configureInfo.timeout, TimeUnit.SECONDS);
        final String finalLan = language;
        // Adds Accept-Language to every request. header() replaces any value an endpoint already
        // set, so the language chosen at init always wins.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder().header("Accept-Language", finalLan).build());
            }
        });
        // BASIC logs only the request and response lines, without headers or bodies, so Bearer
        // tokens in headers are not written to logcat.
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d("UserCenterService", message);
            }
        });
        loggingInterceptor.setLevel(level);
        builder.addInterceptor(loggingInterceptor);
        String url = null;
        // Example: mode 3 selects TEST_URL, and mode 0 or 7 falls to default and selects
        // REHEARSAL_URL.
        switch (configureInfo.mode) {
            case ONLINE_MODE:
                url = ONLINE_URL;
                break;
            case REHEARSAL_MODE:
                url = REHEARSAL_URL;
                break;
            case TEST_MODE:
                url = TEST_URL;
                break;
            default:
                url = REHEARSAL_URL;
                break;
        }
        // The RxJava adapter lets the interface methods return Observables, and Gson maps the JSON
        // bodies to the bean classes.
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(url)
                .build();
        service = retrofit.create(IUserCenterService.class);
    }

    /**
     * Sends the client id and secret to get an app-level token. The result goes only to the
     * subscriber; setAppToken is what fills the field that the other calls read.
     */
    protected void appToken(Subscriber<AppTokenEntity> subscriber) {
        AppTokenBody body = new AppTokenBody(CLIENT_ID, CLIENT_SECRET);
        service.getAppToken(body).compose(new SchedulersTransformer<AppTokenEntity>()).subscribe(subscriber);
    }

    /**
     * On success, UserCenterSDK.refreshUserInfo reloads the profile with the token the SDK has
     * stored, not with the token argument. This happens before the subscriber's onNext runs.
     */
    public void bindPhone(Subscriber<ModifyPhoneBody> subscriber, String token, String phone, String verifyCode) {
        ModifyPhoneBody body = new ModifyPhoneBody(phone, verifyCode);
        service.bindPhone("Bearer " + token, body).compose(new SchedulersTransformer<ModifyPhoneBody>()).doOnNext(new Action1<ModifyPhoneBody>() {
            @Override
            public void call(ModifyPhoneBody modifyPhoneBody) {
                UserCenterSDK.refreshUserInfo(UserCenterSDK.getUserToken());
            }
        }).subscribe(subscriber);
    }

    /**
     * Variant for replacing a bound phone: the old phone goes into the body, with a null in the
     * slot for the old phone's verify code.
     */
    public void bindPhone(Subscriber<ModifyPhoneBody> subscriber, String token, String phone, String verifyCode, String oldPhone) {
        ModifyPhoneBody body = new ModifyPhoneBody(oldPhone, null, phone, verifyCode);
        service.bindPhone("Bearer " + token, body).compose(new SchedulersTransformer<ModifyPhoneBody>()).doOnNext(new Action1<ModifyPhoneBody>() {
            @Override
            public void call(ModifyPhoneBody modifyPhoneBody) {
                UserCenterSDK.refreshUserInfo(UserCenterSDK.getUserToken());
            }
        }).subscribe(subscriber);
    }

    /**
     * Authenticates with appToken and passes the third-party client's id and secret to the
     * checkTPC endpoint.
     */
    public void checkTPC(Subscriber<ThirdPartClientEntity> subscriber, String clientId, String clientSecret) {
        service.checkTPC(appToken, clientId, clientSecret).compose(new SchedulersTransformer<ThirdPartClientEntity>()).subscribe(subscriber);
    }

    /**
     * Returns the whole retrofit2.Response so the caller can read the HTTP status and error body.
     * Nothing is sent until the Observable is subscribed.
     */
    protected Observable<retrofit2.Response<TokenEntity>> derivativeToken(String refreshToken) {
        DerivativeTokenBody body = new DerivativeTokenBody(CLIENT_ID, CLIENT_SECRET);
        return service.derivativeToken("Bearer " + refreshToken, body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    protected String getClientId() {
        return CLIENT_ID;
    }

    protected String getClientSecret() {
        return CLIENT_SECRET;
    }

    /**
     * Asks for the "profile,auth,data,access" parts of the user. Unlike the Subscriber variant,
     * this one does not cache the result.
     */
    protected Observable<UserEntity> getUserInfo(String token) {
        return service.getUserInfo("Bearer " + token, "profile,auth,data,access").subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Deprecated
    public void getUserInfo(Subscriber<UserEntity> subscriber, String token, boolean useCache, boolean isEncrypt, boolean isGray) {
        service.getUserInfo("Bearer " + token, "profile,auth,data,access").compose(new SchedulersTransformer<UserEntity>()).doOnNext(new Action1<UserEntity>() {
            @Override
            public void call(UserEntity userEntity) {
                UserCenterSDK.setUserEntity(userEntity);
            }
        }).subscribe(subscriber);
    }

    /**
     * Sends only the given token as a Bearer header to the grantOauth endpoint. The raw
     * ResponseBody is handed to the subscriber.
     */
    public void grantNEOauth(Subscriber<ResponseBody> subscriber, String neToken) {
        service.grantOauth("Bearer " + neToken).compose(new SchedulersTransformer<ResponseBody>()).subscribe(subscriber);
    }


    /**
     * Saves the configuration as JSON before building the client, so getInstance can rebuild the
     * same client after the process restarts. The saved JSON includes the secret.
     */
    protected void init(String language, int mode, String id, String secret, @IntRange(from = 1, to = 10) int timeout) {
        ConfigureInfo configureInfo = new ConfigureInfo();
        configureInfo.language = language;
        configureInfo.mode = mode;
        configureInfo.id = id;
        configureInfo.secret = secret;
        configureInfo.timeout = timeout;
        SPUtil.setNetworkConfigure(JsonUtils.objectToJson(configureInfo));
        init(configureInfo);
    }

    /**
     * Reports the QR session as "LOGGED_IN". scannedQrCode uses the same endpoint with "SCANNED";
     * qrToken names the session and token authenticates the user.
     */
    public void loggedIn(Subscriber<QRCodeBody> subscriber, String token, String qrToken) {
        QRCodeBody body = new QRCodeBody("LOGGED_IN");
        service.qrcodeLogin(qrToken, "Bearer " + token, body).compose(new SchedulersTransformer<QRCodeBody>()).subscribe(subscriber);
    }

    /**
     * Password grant that returns the full Response. The deprecated overload below uses
     * getUserToken and gives only the parsed TokenEntity.
     */
    protected Observable<retrofit2.Response<TokenEntity>> login(String username, String password) {
        UserTokenBody userTokenBody = new UserTokenBody(CLIENT_ID, CLIENT_SECRET, username, password);
        return service.getUserToken2(userTokenBody).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Deprecated
    public void login(Subscriber<TokenEntity> subscriber, String username, String password) {
        UserTokenBody userTokenBody = new UserTokenBody(CLIENT_ID, CLIENT_SECRET, username, password);
        service.getUserToken(userTokenBody).compose(new SchedulersTransformer<TokenEntity>()).subscribe(subscriber);
    }

    /**
     * Same credential body as login, sent to the loginNewEgg endpoint. The full Response is
     * returned.
     */
    protected Observable<retrofit2.Response<NewEggUserEntity>> loginNewEgg(String username, String password) {
        UserTokenBody userTokenBody = new UserTokenBody(CLIENT_ID, CLIENT_SECRET, username, password);
        return service.loginNewEgg(userTokenBody).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Subscriber form of loginNewEgg. It has no side effects, so any token handling is up to the
     * subscriber.
     */
    public void loginNewEgg(Subscriber<retrofit2.Response<NewEggUserEntity>> subscriber, String username, String password) {
        UserTokenBody userTokenBody = new UserTokenBody(CLIENT_ID, CLIENT_SECRET, username, password);
        service.loginNewEgg(userTokenBody).compose(new SchedulersTransformer<retrofit2.Response<NewEggUserEntity>>()).subscribe(subscriber);
    }

    @Deprecated
    public void modPassword(Subscriber<ModPwdBody> subscriber, String phone, String oldPassword, String newPassword) {
        ModPwdBody body = new ModPwdBody(phone, oldPassword, newPassword);
        service.modPassword(appToken, body).compose(new SchedulersTransformer<ModPwdBody>())
                .subscribe(subscriber);
    }

    /**
     * Authenticates with the user's own token, so the body carries only the old and new passwords.
     */
    public void modPassword2(Subscriber<ModPwdBody> subscriber, String token, String oldPassword, String newPassword) {
        ModPwdBody body = new ModPwdBody(oldPassword, newPassword);
        service.modPassword("Bearer " + token, body).compose(new SchedulersTransformer<ModPwdBody>())
                .subscribe(subscriber);
    }

    /**
     * The body gets null in its first slot, with the new email and its verify code in the other
     * two.
     */
    public void modifyEmail(Subscriber<ModifyEmailBody> subscriber, String token, String email, String emailVerifyCode, String oldEmail) {
        ModifyEmailBody body = new ModifyEmailBody(null, email, emailVerifyCode);
        service.modEmail("Bearer " + token, body).compose(new SchedulersTransformer<ModifyEmailBody>())
                .subscribe(subscriber);
    }

    /**
     * Authenticates with appToken. The body carries the old and new phone numbers, each with its
     * own verify code.
     */
    public void modifyPhone(Subscriber<ModifyPhoneBody> subscriber, String oldPhone, String oldPhoneVerifyCode, String phone, String phoneVerifyCode) {
        ModifyPhoneBody body = new ModifyPhoneBody(oldPhone, oldPhoneVerifyCode, phone, phoneVerifyCode);
        service.modPhone(appToken, body).compose(new SchedulersTransformer<ModifyPhoneBody>())
                .subscribe(subscriber);
    }

    /**
     * Merges the server's reply into the cached user. UserCenterSDK.getUserInfo() must return a
     * user with a non-null profile when the reply arrives.
     */
    public void modifyUserInfo(Subscriber<UserInfoEntity> subscriber, String token, ModifyUserInfoBody body) {
        service.modifyUserInfo("Bearer " + token, body).compose(new SchedulersTransformer<UserInfoEntity>())
                .doOnNext(new Action1<UserInfoEntity>() {
                    @Override
                    public void call(UserInfoEntity userInfo) {
                        UserEntity user = UserCenterSDK.getUserInfo();
                        // Only non-null fields overwrite. For example, a reply with nickname "Amy"
                        // and a null weight changes the nickname and keeps the cached weight.
                        if (userInfo.getNickname() != null)
                            user.getProfile().setNickname(userInfo.getNickname());
                        if (userInfo.getBirthday() != null)
                            user.getProfile().setBirthday(userInfo.getBirthday());
                        if (userInfo.getWeight() != null)
                            user.getProfile().setWeight(userInfo.getWeight());
                        if (userInfo.getHeight() != null)
                            user.getProfile().setHeight(userInfo.getHeight());
                        if (userInfo.getSex() != null)
                            user.getProfile().setSex(userInfo.getSex());
                        if (userInfo.getData() != null) {
                            user.setData(userInfo.getData());
                        }
                        // Stores the changed object again so the SDK keeps it as the current user.
                        UserCenterSDK.setUserEntity(user);
                    }
                }).subscribe(subscriber);
    }

    /**
     * Sends the email inside a TokenBody with no auth header and returns the TokenEntity the
     * server sends back.
     */
    protected Observable<TokenEntity> notSyncNewEgg(String email) {
        TokenBody body = new TokenBody(email);
        return service.notSyncNewEgg(body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void queryNEOauth(Subscriber<ResponseBody> subscriber, String token) {
        service.queryOauth("Bearer " + token).compose(new SchedulersTransformer<ResponseBody>()).subscribe(subscriber);
    }

    /**
     * The request is asynchronous, so the log line below is written right after subscribing,
     * before any response arrives.
     */
    protected void refreshToken(Subscriber<TokenEntity> subscriber, String refreshToken) {
        RefreshTokenBody body = new RefreshTokenBody(CLIENT_ID, CLIENT_SECRET, refreshToken);
        service.refreshUserToken(body).compose(new SchedulersTransformer<TokenEntity>()).subscribe(subscriber);
        Log.d("UserCenterService", "执行刷新Token方法");
    }

    public void register(Subscriber<RegisterEntity> subscriber, String username, String password, String verifyCode) {
        UserBody userBody = new UserBody();
        if (!RegexpUtils.isEmail(username)) {
            userBody.setPhone(username);
        } else {
            userBody.setEmail(username);
        }
        userBody.setPassword(password);
        userBody.setVerify_code(verifyCode);

        service.register(appToken, userBody).compose(new SchedulersTransformer<RegisterEntity>()).subscribe(subscriber);
    }

    /**
     * Uses the same routing as register, with the checks written the other way round: email when
     * the username matches, phone otherwise.
     */
    public void resetPassword(Subscriber<UserBody> subscriber, String username, String password, String verifyCode) {
        UserBody userBody = new UserBody();
        userBody.setPassword(password);
        userBody.setVerify_code(verifyCode);
        if (RegexpUtils.isEmail(username)) {
            userBody.setEmail(username);
        } else {
            userBody.setPhone(username);
        }
        service.resetPassword(appToken, userBody).compose(new SchedulersTransformer<UserBody>()).subscribe(subscriber);
    }

    /**
     * Tells the server the QR code was scanned, which comes before loggedIn confirms the login.
     */
    public void scannedQrCode(Subscriber<QRCodeBody> subscriber, String token, String qrToken) {
        QRCodeBody body = new QRCodeBody("SCANNED");
        service.qrcodeLogin(qrToken, "Bearer " + token, body).compose(new SchedulersTransformer<QRCodeBody>()).subscribe(subscriber);
    }

    /**
     * Asks the server to send a code to the email address, authenticated with appToken.
     */
    public void sendEmail(Subscriber<EmailEntity> subscriber, String email) {
        EmailBody emailBody = new EmailBody();
        emailBody.setEmail(email);
        service.sendEmail(appToken, emailBody).compose(new SchedulersTransformer<EmailEntity>()).subscribe(subscriber);
    }

    /**
     * Asks the server to send a code to the phone number, authenticated with appToken.
     */
    public void sendSMS(Subscriber<SMSEntity> subscriber, String phone) {
        SMSBody smsBody = new SMSBody(phone);
        service.sendSMS(appToken, smsBody).compose(new SchedulersTransformer<SMSEntity>()).subscribe(subscriber);
    }

    /**
     * Expects the bare token. "abc" is stored as "Bearer abc", and an already prefixed value would
     * get the prefix twice.
     */
    protected void setAppToken(String appToken) {
        this.appToken = "Bearer " + appToken;
    }

    /**
     * Sends the new username under the user's Bearer token.
     */
    public void setUsername(Subscriber<UsernameBody> subscriber, String token, String username) {
        UsernameBody body = new UsernameBody(username);
        service.setUsername("Bearer " + token, body).compose(new SchedulersTransformer<UsernameBody>()).subscribe(subscriber);
    }

    /**
     * When isSync is false, this calls the not-sync endpoint with no auth header and ignores
     * accessToken. When it is true, it sends accessToken as Bearer.
     */
    protected Observable<TokenEntity> syncNewEgg(String token, boolean isSync, String accessToken, String loginName) {
        TokenBody body = new TokenBody(token);
        if (!isSync) {
            return service.notSyncNewEgg(body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        } else {
            return service.syncNewEgg("Bearer " + accessToken, body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Only the sync branch has a side effect: on success it records NewEgg as the login source and
     * stores loginName with the returned access and refresh tokens before the subscriber sees
     * them.
     */
    public void syncNewEgg(Subscriber<TokenEntity> subscriber, String token, boolean isSync, String accessToken, String loginName) {
        TokenBody body = new TokenBody(token);
        if (!isSync) {
            service.notSyncNewEgg(body).compose(new SchedulersTransformer<TokenEntity>()).subscribe(subscriber);
        } else {
            service.syncNewEgg("Bearer " + accessToken, body).compose(new SchedulersTransformer<TokenEntity>()).doOnNext(new Action1<TokenEntity>() {
                @Override
                public void call(TokenEntity tokenEntity) {
                    SPUtil.setLoginSource(UserCenterSDK.LOGIN_SOURCE_NEWEGG);
                    UserCenterSDK.setLoginInfo(loginName, tokenEntity.getAccess_token(), tokenEntity.getRefresh_token());
                }
            }).subscribe(subscriber);
        }
    }

    /**
     * Registers or logs in through a third-party identity given by source and source id, with
     * nickname and avatar. It authenticates with appToken.
     */
    protected Observable<retrofit2.Response<ThirdLoginEntity>> thirdLogin(String source, String id, String username, String pic) {
        ThirdLoginBody body = new ThirdLoginBody();
        body.setSource(source);
        body.setSource_id(id);
        body.setNickname(username);
        body.setAvatar(pic);

        return service.thirdLogin(appToken, body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The Uri must be an absolute file: URI, because java.io.File(URI) throws
     * IllegalArgumentException for other schemes such as content:. That exception is not caught
     * here, while URISyntaxException is passed to onError.
     */
    public void uploadAvatar(Subscriber<AvatarPathEntity> subscriber, String token, Uri uri) {
        try {
            File file = new File(new URI(uri.toString()));
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The form field is named "avatarFile", and the local file name is sent as its
            // filename.
            MultipartBody.Part part = MultipartBody.Part.createFormData("avatarFile", file.getName(), requestBody);
            // On success, sets the new avatar path on the cached user object in place without
            // calling setUserEntity.
            service.modifyAvatar("Bearer " + token, part).compose(new SchedulersTransformer<AvatarPathEntity>()).doOnNext(new Action1<AvatarPathEntity>() {
                @Override
                public void call(AvatarPathEntity avatarPathEntity) {
                    UserEntity entity = UserCenterSDK.getUserInfo();
                    entity.setAvatar(avatarPathEntity.getAvatar());
                }
            }).subscribe(subscriber);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    public void uploadAvatar2(Subscriber<AvatarPathEntity> subscriber, String token, Uri uri) {
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        try {
            File file = new File(new URI(uri.toString()));
            // the key carries the filename into the multipart Content-Disposition header
            requestBodyMap.put(String.format(Locale.UK, "avatarFile\";filename=\"%s", file.getName()), RequestBody.create(MediaType.parse("multipart/form-data"), file));
            // Example: for a file named me.jpg the key becomes avatarFile";filename="me.jpg, so
            // the part header reads name="avatarFile";filename="me.jpg". The fixed Locale keeps
            // the formatting the same on every device.
            service.modifyAvatar2("Bearer " + token, requestBodyMap).compose(new SchedulersTransformer<AvatarPathEntity>()).subscribe(subscriber);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    /**
     * INSTANCE is created when getInstance first touches this holder, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private final static UserCenterService INSTANCE = new UserCenterService();
    }

    /**
     * Saved by init as JSON and read back in getInstance, so field names here must stay in step
     * with the stored JSON. The field meanings match the arguments of the public init.
     */
    public class ConfigureInfo {
        public String language;
        public int mode;
        public String id;
        public String secret;
        public int timeout;

        @Override
        public String toString() {
            // Masks the secret so that the log call in init does not print it.
            return "ConfigureInfo{" +
                    "language='" + language + '\'' +
                    ", mode=" + mode +
                    ", id='" + id + '\'' +
                    ", secret='***'" +
                    ", timeout=" + timeout +
                    '}';
        }
    }
}
