/*
 * Receives the WeChat login callback, exchanges the returned authorization code for an access
 * token, fetches the user profile with that token, and reports the outcome through local
 * broadcasts before closing. onCreate and onNewIntent hand each incoming intent to the WeChat API,
 * which calls back into onResp. onResp either starts getToken or broadcasts a cancel or a failure.
 * Receivers tell outcomes apart by the three action names, and only the success broadcast carries
 * data: the profile as JSON under user_info.
 */
package com.zennotec.usercenter.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.tools.JsonUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.UnknownHostException;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Both credentials are read from UserCenterSDK when the activity object is constructed, so
     * they must be configured before WeChat launches this activity.
     */
    String APP_ID = UserCenterSDK.getWechat_Id();
    String APP_SECRET = UserCenterSDK.getWechat_Secret();
    private IWXAPI api;

    /**
     * 获取token
     *
     * @param authcode
     */
    private void getToken(String authcode) {
        // The token result feeds the profile request through flatMap. Every path through the chain
        // ends in exactly one broadcast followed by finish().
        WXService.getInstance().getAccessToken(APP_ID, APP_SECRET, authcode)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends WXAccessToken>>() {
                    @Override
                    public Observable<? extends WXAccessToken> call(Throwable throwable) {
                        // Any failure of the token request is replaced by UnknownHostException.
                        // The error handler below does not inspect the error type, so every such
                        // failure still ends as a fail broadcast.
                        return Observable.error(new UnknownHostException());
                    }
                })
                .flatMap(new Func1<WXAccessToken, Observable<WXUserInfo>>() {
                    @Override
                    public Observable<WXUserInfo> call(WXAccessToken token) {
                        //errcode 不是 -65535 时视为失败
                        if (token.getErrcode() != -65535) {
                            // A token reply with any other errcode stops the chain here and goes
                            // straight to the error handler without fetching the profile.
                            return Observable.error(new Throwable());
                        }
                        return WXService.getInstance().getUserInfo(token.getAccess_token(), token.getOpenid());
                    }
                })
                .subscribe(new Action1<WXUserInfo>() {
                    @Override
                    public void call(WXUserInfo info) {
                        //errcode 不是 -65535 时视为失败
                        if (info.getErrcode() != -65535) {
                            Intent intentFail = new Intent("com.zennotec.usercenter.wx_login_fail");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intentFail);
                            finish();
                        } else {
                            Intent intent = new Intent("com.zennotec.usercenter.wx_login_success");
                            // The whole WXUserInfo object is serialized to JSON so the receiver
                            // can rebuild it from this string extra.
                            intent.putExtra("user_info", JsonUtils.objectToJson(info));

                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                            finish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Intent intent = new Intent("com.zennotec.usercenter.wx_login_fail");
                        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //如果没回调onResp，八成是这句没有写
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);

        // Dispatches the launching intent to onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }


    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // On success the response is read as a SendAuth result to get its authorization
                // code.
                getToken(((SendAuth.Resp) resp).code);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // Denied and cancelled logins send the same cancel broadcast, so receivers cannot
                // tell them apart.
                Intent intentCancel = new Intent("com.zennotec.usercenter.wx_login_cancel");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intentCancel);
                finish();
                break;
            default:
                Intent intentFail = new Intent("com.zennotec.usercenter.wx_login_fail");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intentFail);
                finish();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The setIntent call above keeps getIntent in step with the newest intent before that
        // intent is dispatched to onResp again.
        api.handleIntent(intent, this);
    }
}
