/*
 * Singleton client for the health service. init builds one OkHttp client that adds a language
 * header and logging, and wraps it in Retrofit with Gson and RxJava. Each request method builds
 * its arguments, fetches the bearer token from UserCenterSDK where the endpoint needs one, and
 * calls IHeathService. It then composes the Observable with SchedulersTransformer and subscribes
 * the caller's Subscriber, so results and errors arrive only there. init must run first, because
 * service stays null until it does.
 */
package com.dornenex.hetai_bleapi.network.request;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dornenex.hetai_bleapi.network.body.BPCalibrationsBody;
import com.dornenex.hetai_bleapi.network.body.FeedbackBody;
import com.dornenex.hetai_bleapi.network.entity.AdEntitiy;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.network.entity.BodyFatRecord;
import com.dornenex.hetai_bleapi.network.entity.FeedbackEntity;
import com.dornenex.hetai_bleapi.network.entity.LatestActivityEntity;
import com.dornenex.hetai_bleapi.network.entity.LatestAppVersionEntity;
import com.dornenex.hetai_bleapi.network.entity.LatestDataVersionEntity;
import com.dornenex.hetai_bleapi.network.entity.LatestRomVersionEntity;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.network.SchedulersTransformer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;

public class HeathMethods {

    private Retrofit retrofit;
    private IHeathService service;
    /**
     * Resolved once when the class loads, from the health.server system property or the built-in
     * host when that is unset, plus the version path. The trailing slash lets Retrofit resolve
     * IHeathService's relative paths beneath it.
     */
    private static final String BASE_URL = System.getProperty("health.server", "https://api.health-vendor.example") + "/health/v2/";
    private static final int DEFAULT_TIMEOUT = 10;

    /**
     * Returns the one shared instance. Every request method dereferences service, so calling one
     * before init throws NullPointerException.
     */
    public static HeathMethods getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private HeathMethods() {
    }

    /**
     * 初始化
     *
     * @param lan 中文：zh-CN 英文：en-US
     */
    public void init(String lan) {
        // Any tag not ending in zh-CN falls back to en-US. For example, zh-TW becomes en-US while
        // zh-CN is kept. A null tag throws NullPointerException here.
        if (!lan.endsWith("zh-CN")) {
            lan = "en-US";
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // An unreachable server fails the call after ten seconds.
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        // The anonymous interceptor can only capture an effectively final local, and lan is
        // reassigned above, so its final value is copied here.
        final String finalLan = lan;
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // header replaces any Accept-Language already on the request. addHeader appends
                // Connection: close, which asks the server to end the connection after each
                // response instead of keeping it for reuse.
                Request request = chain.request()
                        .newBuilder()
                        .header("Accept-Language", finalLan)
                        .addHeader("Connection", "close").build();
                return chain.proceed(request);
            }
        });

        // BASIC level logs only the request and response lines, so no member or record data
        // reaches the log.
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;
        //新建log拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        // keep the bearer token out of the log
                        if (message.startsWith("Authorization")) {
                            return;
                        }
                        Log.d("HeathMethods", message);
                    }
                });
        // Interceptors run in the order they were added. The logger comes after the language
        // interceptor, so it logs each request as sent.
        loggingInterceptor.setLevel(level);
        builder.addInterceptor(loggingInterceptor);

        // Gson maps JSON bodies to and from the entity classes, and the RxJava adapter makes each
        // service method return an Observable that runs the call when subscribed. Calling init
        // again builds a new client and replaces service.
        retrofit = new Retrofit.Builder().client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(BASE_URL).build();
        service = retrofit.create(IHeathService.class);
    }

    /**
     * The release, activity, feedback and ad calls send no Authorization header. Like every method
     * here, it returns nothing and reports only through the subscriber.
     */
    public void latestRomVersion(Subscriber<LatestRomVersionEntity> subscriber) {
        service.latestRomVersion()
                .compose(new SchedulersTransformer<>()).
                subscribe(subscriber);
    }

    public void latestAppVersion(Subscriber<LatestAppVersionEntity> subscriber) {
        service.latestAppVersion()
                .compose(new SchedulersTransformer<>()).
                subscribe(subscriber);
    }

    public void latestData(Subscriber<LatestDataVersionEntity> subscriber) {
        service.latestData()
                .compose(new SchedulersTransformer<>()).
                subscribe(subscriber);
    }

    public void latestActivity(Subscriber<LatestActivityEntity> subscriber) {
        service.latestActivity()
                .compose(new SchedulersTransformer<>()).
                subscribe(subscriber);
    }

    /**
     * Wraps category and content in a FeedbackBody, which Gson serializes as the JSON request
     * body.
     */
    public void feedback(Subscriber<FeedbackEntity> subscriber, String category, String content) {
        FeedbackBody body = new FeedbackBody(category, content);
        service.feedback(body)
                .compose(new SchedulersTransformer<>()).
                subscribe(subscriber);
    }

    public void getAds(Subscriber<List<AdEntitiy>> subscriber) {
        service.getAds()
                .compose(new SchedulersTransformer<>()).
                subscribe(subscriber);
    }

    /**
     * The token is fetched from UserCenterSDK on every call, so each request carries whatever
     * token the SDK holds at that moment.
     */
    public void getRelatives(Subscriber<List<RelativeMemberEntity>> subscriber) {
        service.getRelatives(UserCenterSDK.getUserTokenWithBearer())
                .compose(new SchedulersTransformer<>()).
                subscribe(subscriber);
    }

    public void addRelative(Subscriber<RelativeMemberEntity> subscriber, String name, int sex, String birthday,
                            int height, int catalog, Uri uri) {
        // name and birthday go as text/plain parts. sex, height and catalog go as int parts
        // converted by the Gson converter, and the photo is an optional file part.
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), name);
        RequestBody birthdayRequestBody = RequestBody.create(MediaType.parse("text/plain"), birthday);
        MultipartBody.Part body = null;
        // With no uri, body stays null and Retrofit leaves the file part out, so the member is
        // sent without a photo.
        if (uri != null) {
            try {
                // Only an absolute file: URI converts to a File. Any other scheme makes the File
                // constructor throw IllegalArgumentException, which this catch does not handle. A
                // malformed string is caught below, and the request then goes out without the
                // photo.
                File file = new File(new URI(uri.toString()));
                // 创建 RequestBody，用于封装构建RequestBody
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // MultipartBody.Part，这里的partName是用file
                body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        service.addRelative(UserCenterSDK.getUserTokenWithBearer(), requestBody, sex, birthdayRequestBody, height, catalog, body)
                .compose(new SchedulersTransformer<>()).
                subscribe(subscriber);
    }

    /**
     * Builds the same parts as addRelative and posts them to the member's id path, with the photo
     * part again optional.
     */
    public void updateRelative(Subscriber<RelativeMemberEntity> subscriber, String id, String name, int sex, String birthday,
                               int height, int catalog, Uri uri) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), name);
        RequestBody birthdayRequestBody = RequestBody.create(MediaType.parse("text/plain"), birthday);
        MultipartBody.Part body = null;
        if (uri != null) {
            try {
                File file = new File(new URI(uri.toString()));
                // 创建 RequestBody，用于封装构建RequestBody
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // MultipartBody.Part，这里的partName是用file
                body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        service.updateRelative(UserCenterSDK.getUserTokenWithBearer(), id, requestBody, sex, birthdayRequestBody, height, catalog, body)
                .compose(new SchedulersTransformer<>()).
                subscribe(subscriber);
    }

    /**
     * The reply is passed on as a raw ResponseBody, not parsed into an entity.
     */
    public void deleteRelative(Subscriber<ResponseBody> subscriber, String id) {
        service.deleteRelative(UserCenterSDK.getUserTokenWithBearer(), id)
                .compose(new SchedulersTransformer<>())
                .subscribe(subscriber);
    }

    public void addBodyFatRecords(Subscriber<BodyFatRecord> subscriber, String id, BodyFatRecord bodyFatRecord) {
        service.addBodyFatRecord(UserCenterSDK.getUserTokenWithBearer(), id, bodyFatRecord)
                .compose(new SchedulersTransformer<>())
                .subscribe(subscriber);
    }

    /**
     * Joins ids with semicolons into one path segment. For ids [a, b] the loop builds a;b; and the
     * substring drops the last separator, giving a;b. ids must hold at least one entry: an empty
     * list makes substring(0, -1) throw StringIndexOutOfBoundsException before any request is
     * made.
     */
    public void deleteBodyFatRecord(Subscriber<ResponseBody> subscriber, String id, List<String> ids) {
        String list = "";
        for (String strId : ids) {
            list = list + strId + ";";
        }
        list = list.substring(0, list.length() - 1);
        service.deleteBodyFatRecord(UserCenterSDK.getUserTokenWithBearer(), id, list)
                .compose(new SchedulersTransformer<>())
                .subscribe(subscriber);
    }

    /**
     * Sends the whole list as one JSON array in a single request and receives a list back.
     */
    public void addBPRecords(Subscriber<List<BloodPressureRecord>> subscriber, String id, List<BloodPressureRecord> bloodPressureRecords) {
        service.addBloodPressureRecords(UserCenterSDK.getUserTokenWithBearer(), id, bloodPressureRecords)
                .compose(new SchedulersTransformer<>())
                .subscribe(subscriber);
    }

    /**
     * The Response wrapper gives the subscriber the status and headers along with the parsed list.
     */
    public void getBPRecords(Subscriber<Response<List<BloodPressureRecord>>> subscriber, String id, @NonNull int page) {
        // Pages below 1 are raised to 1, so page 0 or -3 asks for the first page. The page size is
        // fixed at 10.
        if (page<=0){
            page = 1;
        }
        service.getBloodPressureRecords(UserCenterSDK.getUserTokenWithBearer(), id, page, 10)
                .compose(new SchedulersTransformer<>())
                .subscribe(subscriber);
    }

    /**
     * Uses the same semicolon join as deleteBodyFatRecord, so ids again must not be empty.
     */
    public void deleteBPRecords(Subscriber<ResponseBody> subscriber, String relativeId, List<String> ids) {
        String list = "";
        for (String strId : ids) {
            list = list + strId + ";";
        }
        list = list.substring(0, list.length() - 1);
        service.deleteBloodPressureRecords(UserCenterSDK.getUserTokenWithBearer(), relativeId, list)
                .compose(new SchedulersTransformer<>())
                .subscribe(subscriber);
    }


    /**
     * Unlike getBPRecords, page and perPage pass through unchecked, and the caller picks the page
     * size.
     */
    public void getBodyFatRecords(Subscriber<Response<List<BodyFatRecord>>> subscriber, String id, int page, int perPage) {
        service.getBodyFatRecords(UserCenterSDK.getUserTokenWithBearer(), id, page, perPage)
                .compose(new SchedulersTransformer<>())
                .subscribe(subscriber);
    }


    public void getCalibrations(Subscriber<BPCalibrationsBody> subscriber) {
        service.getCalibrationsSettings(UserCenterSDK.getUserTokenWithBearer())
                .compose(new SchedulersTransformer<>())
                .subscribe(subscriber);
    }

    public void setCalibrations(Subscriber<BPCalibrationsBody> subscriber, boolean isOpen, String systolic, String diastolic) {
        BPCalibrationsBody body = new BPCalibrationsBody();
        // The service takes the switch as the string 1 or 0 rather than a boolean. systolic and
        // diastolic are sent as given, without checks.
        body.setIs_open(isOpen ? "1" : "0");
        body.setSystolic(systolic);
        body.setDiastolic(diastolic);
        service.setCalibrations(UserCenterSDK.getUserTokenWithBearer(), body)
                .compose(new SchedulersTransformer<>())
                .subscribe(subscriber);
    }

    /**
     * INSTANCE is created when the JVM first initializes this holder, on the first getInstance
     * call. Class initialization runs only once across threads.
     */
    private static class SingletonHolder {
        private static final HeathMethods INSTANCE = new HeathMethods();
    }
}
