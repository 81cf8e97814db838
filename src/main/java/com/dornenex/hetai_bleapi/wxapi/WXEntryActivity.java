/*
 * Receives WeChat SDK responses: a share response becomes a local broadcast whose action is one of
 * the three constants below, and the activity then finishes. A login authorization response is
 * passed to the base class unchanged, and any other response type is left unhandled here.
 * Receivers must register through LocalBroadcastManager, because the broadcast is not sent
 * system-wide.
 */
package com.dornenex.hetai_bleapi.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zennotec.usercenter.sdk.wxapi.BaseWXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXEntryActivity extends BaseWXEntryActivity {
    /**
     * Broadcast actions; the intent carries no extras, so the action alone tells listeners the
     * outcome.
     */
    public static final String WX_SHARE_SUCCESS = "com.zennotec.heath.wx_share_success";
    public static final String WX_SHARE_CANCEL = "com.zennotec.heath.wx_share_cancel";
    public static final String WX_SHARE_FAILED = "com.zennotec.heath.wx_share_failed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) { // 分享消息
            Intent broadcastIntent = new Intent();
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    broadcastIntent.setAction(WX_SHARE_SUCCESS); // 微信分享成功
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    broadcastIntent.setAction(WX_SHARE_CANCEL); // 用户取消微信分享
                    break;
                // A send failure and every error code not listed above both report a failed share.
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                default:
                    broadcastIntent.setAction(WX_SHARE_FAILED); // 微信分享失败
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
            finish();
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) { // 授权登录
            super.onResp(baseResp);
        }
    }
}
