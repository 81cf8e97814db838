/*
 * Declares the two WeChat OAuth GET calls used by WXService, with every argument sent as a query
 * parameter.
 */
package com.zennotec.usercenter.sdk.wxapi;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface WXIService {
    /**
     * Exchanges an authorization code for an access token. WXService always passes
     * authorization_code as grant_type.
     */
    @GET("oauth2/access_token")
    Observable<WXAccessToken> getAccess(@Query("appid") String appid,
                                        @Query("secret") String secret,
                                        @Query("code") String code,
                                        @Query("grant_type") String grant_type);

    @GET("userinfo")
    Observable<WXUserInfo> getUserInfo(@Query("access_token") String access_token,
                                       @Query("openid") String openid);
}
