package com.dornenex.hetai_bleapi.jsscope.util;

import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebChromeClient that gives each loaded page an object named injectedName whose functions call
 * the public static methods of injectedCls (see JsCallJava), and answers those calls.
 * Subclasses that override onProgressChanged or onJsPrompt must call super.
 */
public class InjectedChromeClient extends WebChromeClient {

    private JsCallJava mJsCallJava;
    private boolean mIsInjected;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        mJsCallJava = new JsCallJava(injectedName, injectedCls);
    }

    /**
     * The object goes into the page once per load, at the first progress above 25 %; a progress
     * of 25 % or less, or the end of a load, arms it for the next page. The script leaves a page
     * that already has the object alone.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress <= 25) {
            mIsInjected = false;
        } else if (!mIsInjected) {
            String js = mJsCallJava.getPreloadJs();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(js, null);
            } else {
                view.loadUrl("javascript:" + js);
            }
            mIsInjected = true;
        }
        if (newProgress == 100) {
            mIsInjected = false;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (mJsCallJava.isCall(defaultValue)) {
            result.confirm(mJsCallJava.call(view, message));
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
