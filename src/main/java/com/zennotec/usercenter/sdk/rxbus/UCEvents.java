/*
 * Carries one RxBus event: an integer code taken from the constants below, plus a payload of any
 * type.
 */
package com.zennotec.usercenter.sdk.rxbus;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * rxbus事件
 */

public class UCEvents<T> {
    public static final int LOGIN = 100;
    public static final int LOGOUT = 101;
    //UserCenterSDK初始化完成
    public static final int INIT_COMPLECTED = 201;
    //获取app_token失败
    public static final int APP_TOKEN_FAIL = 202;

    //微信登录成功
    public static final int WX_LOGIN_SUCCESS = 301;
    //微信登录失败
    public static final int WX_LOGIN_FAIL = 302;
    //微信登录取消
    public static final int WX_LOGIN_CANCEL = 303;

    /**
     * 事件ID
     */
    public int code;
    /**
     * 传递的参数
     */
    public T content;

    /**
     * Fills only content. code keeps its default 0, which matches no constant, so the caller must
     * set it before posting the event.
     */
    public static <O> UCEvents<O> setContent(O content) {
        UCEvents<O> events = new UCEvents<>();
        events.content = content;
        return events;
    }

    /**
     * The method's own T hides the class parameter, so the caller picks the return type. A wrong
     * choice fails with ClassCastException where the result is used.
     */
    public <T> T getContent() {
        return (T) content;
    }

    @IntDef({LOGIN, LOGOUT, INIT_COMPLECTED, APP_TOKEN_FAIL, WX_LOGIN_SUCCESS, WX_LOGIN_FAIL, WX_LOGIN_CANCEL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventCode {
    }
}
