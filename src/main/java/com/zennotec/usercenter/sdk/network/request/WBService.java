/*
 * Singleton that calls the Weibo open API to fetch a user's profile. The holder class creates the
 * one instance on the first getInstance call. service stays null until init builds the Retrofit
 * client, so init must run before getUserInfo, and calling init again replaces the client.
 */
package com.zennotec.usercenter.sdk.network.request;

import com.zennotec.usercenter.sdk.network.SchedulersTransformer;
import com.zennotec.usercenter.sdk.network.bean.entity.WBUserEntity;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;

/**
 * Weibo open API client (users/show.json) for the Weibo login. init() must run before
 * getUserInfo.
 */
public class WBService {

    private static class SingletonHolder {
        private static final WBService INSTANCE = new WBService();
    }

    public static WBService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Read once, when the class is initialized: the health.server system property if it is set,
     * otherwise the Weibo host, with /2/ appended. Setting the property later has no effect.
     */
    private static final String URL = System.getProperty("health.server", "https://api.weibo.com") + "/2/";

    private WBIService service;

    private WBService() {
    }

    public void getUserInfo(Subscriber<WBUserEntity> subscriber, String access_token, String uid) {
        // The request runs on the io scheduler, and the subscriber gets the WBUserEntity or the
        // error on the main thread.
        service.getUserInfo(access_token, uid).compose(new SchedulersTransformer<WBUserEntity>()).subscribe(subscriber);
    }

    public void init() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        Retrofit retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(URL)
                .build();
        service = retrofit.create(WBIService.class);
    }
}
