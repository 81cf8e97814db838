// Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.auth.WbConnectErrorMessage: no registry serves
// the SDK.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {

    public WbConnectErrorMessage(String errorCode, String errorMessage) {
    }
}
