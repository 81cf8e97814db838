/*
 * Shows the page whose address comes from the launching intent's "url" extra in a MarketWebView,
 * and keeps that page's localStorage supplied with a purple theme and a Bearer authorization token
 * from UserCenterSDK. The WebViewClient writes the theme on page start, on each resource load and
 * on page finish. It writes the token once on the first finished page and again on each navigation
 * within the starting URL, and a local broadcast receiver rewrites it on login or logout. Other
 * links go to an external viewer, main-frame errors show a bundled offline page, and Back walks
 * the WebView history before closing.
 */
package com.dornenex.hetai_bleapi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.jsscope.MarketJsScope;
import com.dornenex.hetai_bleapi.jsscope.util.InjectedChromeClient;
import com.dornenex.hetai_bleapi.wigdet.MarketWebView;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.tools.AppToast;

public class WebArticleActivity extends BaseActivity {
    private MarketWebView mMwv;
    private String marketUrl;
    /**
     * Set by the first onPageFinished so that callback writes the token only once; later writes
     * come from the receiver or from in-scope navigation.
     */
    private boolean isSetToken = false;
    /**
     * Guards the reload on pre-KitKat devices, where the theme write runs on every page callback.
     */
    private boolean isSetTheme = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions lead to the same rewrite, which reads the current login state, so a
            // logout replaces the stored value.
            if (intent.getAction().equals("com.zennotec.usercenter.login") || intent.getAction().equals("com.zennotec.usercenter.logout")) {
                setTokenToLocalStorage(mMwv);
            }
        }
    };


    private void setThemeToLocalStorage(WebView view) {
        if (view == null) {
            return;
        }
        // From KITKAT on, evaluateJavascript runs the script in the current page without
        // navigating. Older versions run it through a javascript: URL and then reload so the page
        // reads the stored value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String code = "window.localStorage.setItem('theme','purple');";
            view.evaluateJavascript(code, null);
        } else {
            String codeKitkat = "javascript:(function(){ var localStorage = window.localStorage; localStorage.setItem('theme','purple')})()";
            view.loadUrl(codeKitkat);
            // the page callbacks call this again, so only the first one reloads
            if (!isSetTheme) {
                isSetTheme = true;
                view.reload();
            }
        }
    }

    /**
     * Builds the token script for both API paths. When no user is logged in, the token stays empty
     * and is still written; the write is skipped only if the SDK returns null.
     */
    private void setTokenToLocalStorage(WebView view) {
        String token = "";
        if (UserCenterSDK.isLogin()) {
            token = UserCenterSDK.getUserToken();
        }
        if (token == null) {
            return;
        }
        // The token is spliced into a JS string literal, so "abc" becomes
        // setItem('authorization','Bearer abc').
        String code = "window.localStorage.setItem('authorization','Bearer " + token + "');";
        String codeKitkat = "javascript:(function(){ var localStorage = window.localStorage; localStorage.setItem('authorization','Bearer " + token + "')})()";
        if (view == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(code, null);
        } else {
            view.loadUrl(codeKitkat);
            // Unlike the theme write, this reloads on every pre-KitKat call.
            view.reload();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_web_article;
    }

    @Override
    protected void initViews() {
        mMwv = (MarketWebView) findViewById(R.id.mwv);
    }

    public class MarketChromeClient extends InjectedChromeClient {
        public MarketChromeClient(String injectedName, Class injectedCls) {
            super(injectedName, injectedCls);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Passes progress to MarketWebView's own handler before the parent's handling.
            if (view instanceof MarketWebView) {
                ((MarketWebView) view).onProgressChanged(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void doOnCreate() {
        super.doOnCreate();
        marketUrl = getIntent().getStringExtra("url");
        // Fixed text zoom ignores the system font scale. DOM storage must be enabled for the
        // localStorage writes, and JavaScript for both the scripts and the page.
        mMwv.getSettings().setTextZoom(100);
        mMwv.getSettings().setDomStorageEnabled(true);
        mMwv.getSettings().setJavaScriptEnabled(true);

        mMwv.loadUrl(marketUrl);
        mMwv.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                setThemeToLocalStorage(view);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Calls the page-defined function setRelaodUrl with the starting URL.
                view.loadUrl("javascript:setRelaodUrl('" + marketUrl + "')");
                setThemeToLocalStorage(mMwv);
                if (!isSetToken) {
                    isSetToken = true;
                    setTokenToLocalStorage(mMwv);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setThemeToLocalStorage(view);
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors on sub-resources such as images are ignored; only a main-frame failure
                // shows the toast and the offline page.
                if (!request.isForMainFrame()) return;
                AppToast.showToast(R.string.network_error);
                view.loadUrl("file:///android_asset/nowifi.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL beginning with the starting URL stays in this view and gets the token
                // again. The offline asset loads normally, other http(s) links open in an external
                // app, and every other scheme is blocked by returning true.
                if (url.startsWith(marketUrl)) {
                    view.loadUrl(url);
                    setTokenToLocalStorage(mMwv);
                    return true;
                } else if (url.startsWith("file:///android_asset/nowifi.html")) {
                    return false;
                } else if (url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    return true;
                }
            }
        });
        // Passes the bridge name "android_obj" and MarketJsScope to the chrome client.
        mMwv.setWebChromeClient(new MarketChromeClient("android_obj", MarketJsScope.class));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zennotec.usercenter.login");
        intentFilter.addAction("com.zennotec.usercenter.logout");
        // Registered with the local broadcast manager, so only in-app broadcasts arrive; it is
        // paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it goes back in history if possible and otherwise closes the
        // activity. Other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMwv.canGoBack()) {
                mMwv.goBack();
                return true;
            }
            finish();
            return true;
        }
        return false;

    }

}
