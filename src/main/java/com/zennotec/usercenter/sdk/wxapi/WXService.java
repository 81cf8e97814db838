/*
 * Provides one lazily created WXService that wraps the WeChat OAuth calls declared in WXIService
 * and applies SchedulersTransformer to each Observable. init() builds the HTTP client and the
 * Retrofit proxy. It must run before getAccessToken or getUserInfo, because service stays null
 * until then.
 */
package com.zennotec.usercenter.sdk.wxapi;

import android.util.Log;

import com.zennotec.usercenter.sdk.network.SchedulersTransformer;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class WXService {

    /**
     * The holder class is loaded only on the first getInstance call. Its class initialization
     * creates the instance exactly once, even when several threads call getInstance at the same
     * time.
     */
    private static class SingletonHolder {
        private static final WXService INSTANCE = new WXService();
    }

    public static WXService getInstance() {
        return WXService.SingletonHolder.INSTANCE;
    }

    /**
     * When the health.server system property is set, it replaces the default host. Either way,
     * requests go under the /sns/ path.
     */
    private static final String URL = System.getProperty("health.server", "https://api.weixin.qq.com") + "/sns/";

    private Retrofit retrofit;

    private WXIService service;

    private WXService() {
    }

    public Observable<WXAccessToken> getAccessToken(String appid, String secret, String code) {
        return service.getAccess(appid, secret, code, "authorization_code").compose(new SchedulersTransformer<WXAccessToken>());
    }

    public Observable<WXUserInfo> getUserInfo(String access_token, String openid) {
        return service.getUserInfo(access_token, openid).compose(new SchedulersTransformer<WXUserInfo>());
    }

    public void init() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only the connect timeout is set here, so read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout(10, TimeUnit.SECONDS);
        //请求与响应中带有 secret 和 access_token，不输出到日志
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.NONE;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d("WXService", message);
            }
        });
        logging.setLevel(level);
        builder.addInterceptor(logging);
        OkHttpClient client = builder.build();
        retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(URL)
                .build();

        // Calling init again builds a new client and replaces the proxy used by later requests.
        service = retrofit.create(WXIService.class);
    }

}
