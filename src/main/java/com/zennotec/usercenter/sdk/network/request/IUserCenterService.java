/*
 * Declares the user-center REST API as a Retrofit interface whose methods return RxJava
 * Observables, so a request is sent only when a caller subscribes. Most calls take the
 * Authorization header value as a plain string, which the caller supplies and which is sent
 * unchanged. Methods typed Observable<Response<...>> emit the HTTP response for every status code,
 * so the caller reads the status and error body itself. Plain Observable<...> methods deliver only
 * parsed success bodies and report non-2xx statuses as errors.
 */
package com.zennotec.usercenter.sdk.network.request;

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

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Several endpoints share a path and differ only by HTTP method, body or headers. users is read
 * with GET, created with POST and edited with PATCH. users/phone uses POST to bind and PATCH to
 * change. users/password serves both resetPassword and modPassword with different body classes.
 * new-eggs/sync is called with and without an Authorization header. The two avatar uploads are
 * multipart and so omit the JSON Content-Type header: modifyAvatar sends one prebuilt part that
 * must carry its own form field name, while modifyAvatar2 turns each map key into a part name.
 * Path values such as the QR ticket and the client id and secret are URL-encoded into the path.
 */
public interface IUserCenterService {
    /**
     * getAppToken, getUserToken, refreshUserToken and getUserToken2 all post to the same tokens
     * path with different body classes, so which token is issued depends only on the fields in the
     * body. getUserToken2 repeats getUserToken but wraps the result in Response. A failed login
     * then keeps its status code and error body instead of becoming an error event.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("tokens")
    Observable<AppTokenEntity> getAppToken(@Body AppTokenBody body);

    /**
     * Emits a parsed TokenEntity only on a 2xx status. For a rejected login the Observable ends
     * with an error, and the response body can be reached only through that error.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("tokens")
    Observable<TokenEntity> getUserToken(@Body UserTokenBody body);

    /**
     * Sends a RefreshTokenBody to the same path and parses the reply into the same TokenEntity
     * type that login returns, so callers can handle both results the same way.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("tokens")
    Observable<TokenEntity> refreshUserToken(@Body RefreshTokenBody body);

    /**
     * 获取用户token(登录)
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("tokens")
    Observable<Response<TokenEntity>> getUserToken2(@Body UserTokenBody body);

    /**
     * Unlike most calls here it sets no JSON headers, since a GET has no body. The expand value is
     * sent as a query parameter, and a null value leaves it out of the URL.
     */
    @GET("users")
    Observable<UserEntity> getUserInfo(@Header("Authorization") String token, @Query("expand") String expand);

    /**
     * 查询oauth
     *
     * @param token
     * @return
     */
    @GET("new-egg-oauths")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<ResponseBody> queryOauth(@Header("Authorization") String token);

    /**
     * 设置已读oauth
     *
     * @param token
     * @return
     */
    @POST("new-egg-oauths")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<ResponseBody> grantOauth(@Header("Authorization") String token);

    /**
     * 同步newegg
     *
     * @param token
     * @param body
     * @return
     */
    @POST("new-eggs/sync")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<TokenEntity> syncNewEgg(@Header("Authorization") String token, @Body TokenBody body);

    /**
     * 同步newegg，不带Authorization
     *
     * @param body
     * @return
     */
    @POST("new-eggs/sync")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<TokenEntity> notSyncNewEgg(@Body TokenBody body);

    /**
     * newegg登录
     *
     * @param body
     * @return
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("new-eggs/token")
    Observable<Response<NewEggUserEntity>> loginNewEgg(@Body UserTokenBody body);

    /**
     * 发送验证码
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("sms-codes")
    Observable<SMSEntity> sendSMS(@Header("Authorization") String token, @Body SMSBody body);

    /**
     * 发送验证邮件
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("email-codes")
    Observable<EmailEntity> sendEmail(@Header("Authorization") String token, @Body EmailBody body);

    /**
     * 注册
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("users")
    Observable<RegisterEntity> register(@Header("Authorization") String token, @Body UserBody body);

    /**
     * 重置密码
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PATCH("users/password")
    Observable<UserBody> resetPassword(@Header("Authorization") String token, @Body UserBody body);

    /**
     * 第三方登录
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("user-auths/token")
    Observable<Response<ThirdLoginEntity>> thirdLogin(@Header("Authorization") String token, @Body ThirdLoginBody body);

    /**
     * 获取衍生 Token
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("oauth-clients/token")
    Observable<Response<TokenEntity>> derivativeToken(@Header("Authorization") String token, @Body DerivativeTokenBody body);

    /**
     * 绑定手机
     */
    @POST("users/phone")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<ModifyPhoneBody> bindPhone(@Header("Authorization") String token, @Body ModifyPhoneBody body);

    /**
     * 修改手机
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PATCH("users/phone")
    Observable<ModifyPhoneBody> modPhone(@Header("Authorization") String token, @Body ModifyPhoneBody body);

    /**
     * 修改邮箱
     */
    @PATCH("users/email")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<ModifyEmailBody> modEmail(@Header("Authorization") String token, @Body ModifyEmailBody body);

    /**
     * 修改usertoken密码
     *
     * @param body
     * @return
     */
    @PATCH("users/password")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<ModPwdBody> modPassword(@Header("Authorization") String token, @Body ModPwdBody body);

    /**
     * 修改头像
     */
    @Multipart
    @POST("users/avatar")
    Observable<AvatarPathEntity> modifyAvatar(@Header("Authorization") String token, @Part MultipartBody.Part body);

    /**
     * 修改头像（多个表单字段）
     */
    @Multipart
    @POST("users/avatar")
    Observable<AvatarPathEntity> modifyAvatar2(@Header("Authorization") String token, @PartMap Map<String, RequestBody> params);

    /**
     * 修改个人信息
     */
    @PATCH("users")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<UserInfoEntity> modifyUserInfo(@Header("Authorization") String token, @Body ModifyUserInfoBody body);

    /**
     * 推送方QRCode登录
     */
    @PUT("qrcode-tokens/{ticket}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<QRCodeBody> qrcodeLogin(@Path("ticket") String ticket, @Header("Authorization") String token, @Body QRCodeBody body);

    /**
     * 设置用户昵称
     */
    @POST("users/username")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Observable<UsernameBody> setUsername(@Header("Authorization") String token, @Body UsernameBody body);

    /**
     * 验证第三方 OAuth 客户端信息是否合法
     */
    @GET("oauth-clients/{client_id}/{client_secret}")
    Observable<ThirdPartClientEntity> checkTPC(@Header("Authorization") String token, @Path("client_id") String clientId, @Path("client_secret") String clientSecret);
}
