/*
 * Declares one Retrofit GET that loads a user profile from users/show.json, sending the access
 * token and uid as query parameters and parsing the reply into WBUserEntity.
 */
package com.zennotec.usercenter.sdk.network.request;

import com.zennotec.usercenter.sdk.network.bean.entity.WBUserEntity;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface WBIService {
    /**
     * 获取微博用户信息
     *
     * @param access_token
     * @param uid
     * @return
     */
    @GET("users/show.json")
    Observable<WBUserEntity> getUserInfo(@Query("access_token") String access_token, @Query("uid") String uid);
}
