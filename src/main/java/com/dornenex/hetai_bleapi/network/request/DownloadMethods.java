/*
 * Downloads a file from a URL and writes it to a local path, reporting success as a Boolean. init
 * builds a Retrofit client with only the RxJava adapter, and it must run before download. download
 * streams the body on an io thread and has FileUtils write it to the path on that same thread. The
 * Boolean result then reaches the subscriber on the Android main thread.
 */
package com.dornenex.hetai_bleapi.network.request;

import android.util.Log;

import com.dornenex.hetai_bleapi.utils.FileUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DownloadMethods {

    private Retrofit retrofit;
    private IDownloadService service;

    public static DownloadMethods getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DownloadMethods() {
    }

    public void init() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIME, TimeUnit.SECONDS);
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("http://www.baidu.com/")
                .build();
        service = retrofit.create(IDownloadService.class);
    }

    public void download(Subscriber<Boolean> subscriber, String url, final String path) {
        service.downloadFile(url)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, Boolean>() {
                    @Override
                    public Boolean call(ResponseBody input) {
                        Log.d("DownloadMethods", input.toString());
                        return FileUtils.writeResponseBodyToDisk(input, path);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    private static final int DEFAULT_TIME = 10;


    public static class SingletonHolder {
        private static final DownloadMethods INSTANCE = new DownloadMethods();
    }
}
