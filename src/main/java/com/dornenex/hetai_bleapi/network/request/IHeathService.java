/*
 * Declares the health service's REST endpoints for Retrofit, with paths relative to the base URL
 * that HeathMethods sets. It covers release and activity lookups, feedback, ads, family members,
 * body-fat and blood-pressure records, and blood-pressure calibration. Each method returns an
 * Observable that performs the call when subscribed. Calls on member data take the Authorization
 * header as a parameter, which HeathMethods fills with the bearer token. The paged record reads
 * return a Response wrapper so that status and headers stay available.
 */
package com.dornenex.hetai_bleapi.network.request;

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

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface IHeathService {
    @GET("rom-releases/latest")
    Observable<LatestRomVersionEntity> latestRomVersion();

    @GET("app-releases/latest")
    Observable<LatestAppVersionEntity> latestAppVersion();

    @GET("data-packs/latest")
    Observable<LatestDataVersionEntity> latestData();

    @GET("activities/latest")
    Observable<LatestActivityEntity> latestActivity();

    @POST("feedbacks")
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    Observable<FeedbackEntity> feedback(@Body FeedbackBody body);

    @GET("ads")
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    Observable<List<AdEntitiy>> getAds();

    @GET("relatives")
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    Observable<List<RelativeMemberEntity>> getRelatives(@Header("Authorization") String authorization);

    /**
     * Posts to the member's id rather than using PUT. The parts match addRelative, and a null file
     * part is left out of the request.
     */
    @POST("relatives/{id}")
    @Multipart
    Observable<RelativeMemberEntity> updateRelative(@Header("Authorization") String authorization, @Path("id") String id, @Part("name") RequestBody name, @Part("sex") int sex
            , @Part("birthday") RequestBody birthday, @Part("height") int height, @Part("catalog") int catalog, @Part MultipartBody.Part file);

    @POST("relatives")
    @Multipart
    Observable<RelativeMemberEntity> addRelative(@Header("Authorization") String authorization, @Part("name") RequestBody name, @Part("sex") int sex
            , @Part("birthday") RequestBody birthday, @Part("height") int height, @Part("catalog") int catalog, @Part MultipartBody.Part file);

    @DELETE("relatives/{id}")
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    Observable<ResponseBody> deleteRelative(@Header("Authorization") String authorization, @Path("id") String id);


    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST("body-measurements/{relative-id}")
    Observable<BodyFatRecord> addBodyFatRecord(@Header("Authorization") String authorization, @Path("relative-id") String id, @Body BodyFatRecord record);

    /**
     * ids carries the semicolon-joined list built by HeathMethods as one path segment, so several
     * records are removed in a single DELETE.
     */
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @DELETE("body-measurements/{relative-id}/{ids}")
    Observable<ResponseBody> deleteBodyFatRecord(@Header("Authorization") String authorization, @Path("relative-id") String id, @Path("ids") String ids);

    /**
     * page and per-page become query parameters, for example page=2&per-page=10 for the second
     * page of ten.
     */
    @GET("body-measurements/{relative-id}")
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    Observable<Response<List<BodyFatRecord>>> getBodyFatRecords(@Header("Authorization") String authorization, @Path("relative-id") String id, @Query("page") int page, @Query("per-page") int perPage);


    /**
     * The body is a JSON array, so several readings are uploaded in one request.
     */
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @POST("blood-pressures/{relative_id}")
    Observable<List<BloodPressureRecord>> addBloodPressureRecords(@Header("Authorization") String authorization, @Path("relative_id") String id, @Body List<BloodPressureRecord> bloodPressureRecords);

    @Headers({"Content-Type:application/json", "Accept:application/json"})
    @DELETE("blood-pressures/{relative_id}/{ids}")
    Observable<ResponseBody> deleteBloodPressureRecords(@Header("Authorization") String authorization, @Path("relative_id") String id, @Path("ids") String ids);

    @GET("blood-pressures/{relative_id}")
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    Observable<Response<List<BloodPressureRecord>>> getBloodPressureRecords(@Header("Authorization") String authorization, @Path("relative_id") String id, @Query("page") int page, @Query("per-page") int perPage);

    @GET("blood-pressure-calibrations")
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    Observable<BPCalibrationsBody> getCalibrationsSettings(@Header("Authorization") String authorization);

    /**
     * Reads and writes share the BPCalibrationsBody shape, so the object returned by the GET above
     * can be edited and sent back here.
     */
    @PUT("blood-pressure-calibrations")
    @Headers({"Content-Type:application/json", "Accept:application/json"})
    Observable<BPCalibrationsBody> setCalibrations(@Header("Authorization") String authorization, @Body BPCalibrationsBody body);
}
