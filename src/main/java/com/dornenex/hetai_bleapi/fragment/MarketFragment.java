/*
 * Hosts a web page in a MarketWebView and keeps the page's localStorage supplied with a theme
 * value and a Bearer authorization token taken from UserCenterSDK. initViews configures the view,
 * loads the base address and installs a WebViewClient that writes the theme on each resource,
 * writes the token when a page finishes, swaps to an offline asset page when the main frame fails,
 * and decides which links stay in the view. Popup windows get a detached MarketWebView whose site
 * links open WebArticleActivity instead. A local broadcast receiver rewrites the token on login
 * and logout. On systems below KitKat the values are written through javascript: URLs and the page
 * is reloaded, and isSetTheme and lastToken limit those reloads.
 */
package com.dornenex.hetai_bleapi.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.WebArticleActivity;
import com.dornenex.hetai_bleapi.jsscope.MarketJsScope;
import com.dornenex.hetai_bleapi.jsscope.util.InjectedChromeClient;
import com.dornenex.hetai_bleapi.wigdet.MarketWebView;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.tools.AppToast;

/**
 * 行情页面
 */
public class MarketFragment extends Fragment {

    private MarketWebView mWvMarket;
    //行情页面地址
    private final String marketUrl = System.getProperty("health.server", "https://market.company.example:889") + "/";
    /**
     * Set on the first finished page load, after which the extra token write in onPageFinished is
     * skipped.
     */
    private boolean isSetToken = false;
    /**
     * Pre-KitKat only: makes the theme reload happen once instead of on every resource load.
     */
    private boolean isSetTheme = false;
    //上次写入的token，变了才重新加载页面
    private String lastToken;
    //登录注销自定义Broadcast
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions share one path, because setTokenToLocalStorage reads the current login
            // state and writes either the user token or an empty one.
            if (intent.getAction().equals("com.zennotec.usercenter.login") || intent.getAction().equals("com.zennotec.usercenter.logout")) {
                //更新token
                setTokenToLocalStorage(mWvMarket);
            }
        }
    };


    public MarketFragment() {
    }

    /**
     * Settings are applied before loadUrl so the first request already runs with JavaScript and
     * DOM storage turned on, which the localStorage writes depend on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(View view) {
        mWvMarket = (MarketWebView) view.findViewById(R.id.wv_market);
        WebSettings webSettings = mWvMarket.getSettings();
        mWvMarket.getSettings().setJavaScriptEnabled(true);
        mWvMarket.getSettings().setDomStorageEnabled(true);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //开启应用缓存
        webSettings.setAppCacheEnabled(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //5.0以上允许加载http和https混合的页面中的图片等被动内容(5.0以下默认允许，5.0+默认禁止)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some passive http content such as images,
            // while still blocking active content.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //设置文字缩放比例
        webSettings.setTextZoom(100);
        //支持多窗口
        webSettings.setSupportMultipleWindows(true);
        //加载行情
        mWvMarket.loadUrl(marketUrl);
        mWvMarket.setWebViewClient(new WebViewClient() {
            //加载页面资源时调用，每一个资源（比如图片）的加载都会调用一次
            @Override
            public void onLoadResource(WebView view, String url) {
                //设置Theme
                setThemeToLocalStorage(view);
                super.onLoadResource(view, url);
            }

            //页面加载结束后调用
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hands the base address to a function the page itself must define, named
                // setRelaodUrl as written.
                view.loadUrl("javascript:setRelaodUrl('" + marketUrl + "')");
                setTokenToLocalStorage(mWvMarket);
                if (!isSetToken) {
                    isSetToken = true;
                    //设置token
                    setTokenToLocalStorage(mWvMarket);
                }
                super.onPageFinished(view, url);
            }

            //加载网络错误或者请求错误时调用
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                //只有主页面加载失败才显示离线页面，图片、脚本等资源失败不影响
                if (!request.isForMainFrame()) {
                    return;
                }
                AppToast.showToast(R.string.network_error);
                //加载本地离线文件
                view.loadUrl("file:///android_asset/nowifi.html");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself, and returning true means
                // the app has handled it. For example, the base address plus a path stays in this
                // view, any other http or https link goes to an ACTION_VIEW intent, and other
                // schemes return true so nothing is loaded.
                Log.d("MarketFragment", url);
                if (url.startsWith(marketUrl)) {
                    view.loadUrl(url); // 当点击链接时，继续在当前WebView中完成加载，而不是由系统浏览器打开
                    //设置Theme
                    setThemeToLocalStorage(mWvMarket);
                    return false;
                } else if (url.startsWith("file:///android_asset/nowifi.html")) { // 离线不需要跳转到浏览器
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
        // The chrome client is built with the name android_obj and the MarketJsScope class, which
        // are passed to InjectedChromeClient.
        mWvMarket.setWebChromeClient(new MarketChromeClient("android_obj", MarketJsScope.class));
    }

    /**
     * 设置Theme
     */
    private void setThemeToLocalStorage(WebView webView) {
        if (webView == null) {
            return;
        }
        String set = "window.localStorage.setItem('theme','purple');";
        String js = "javascript:(function(){ var localStorage = window.localStorage; localStorage.setItem('theme','purple')})()";
        // evaluateJavascript exists from KitKat on and runs the script without navigating. Older
        // systems run it through a javascript: URL and then reload so the page reads the new
        // value.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(set, null);
        } else {
            webView.loadUrl(js);
            //只在第一次写入后重新加载，否则每个资源加载都会再次加载页面
            if (!isSetTheme) {
                isSetTheme = true;
                webView.reload();
            }
        }
    }

    /**
     * 设置token
     */
    private void setTokenToLocalStorage(WebView webView) {
        // Logged in, the token is the SDK's user token. Logged out, an empty token is written
        // after the Bearer prefix, which replaces any earlier value. A null token from the SDK
        // returns without writing anything.
        String token = "";
        if (UserCenterSDK.isLogin()) {
            //已登录
            token = UserCenterSDK.getUserToken();
        } else {
            //未登录
            token = "";
        }
        if (token == null) {
            return;
        }
        String set = "window.localStorage.setItem('authorization','Bearer " + token + "');";
        String js = "javascript:(function(){ var localStorage = window.localStorage; localStorage.setItem('authorization','Bearer " + token + "')})()";
        if (webView == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(set, null);
        } else {
            webView.loadUrl(js);
            //token变了才重新加载，否则每次页面加载结束都会再次加载页面
            if (!token.equals(lastToken)) {
                // lastToken starts as null, so the first write reloads. The reload ends in
                // onPageFinished, which calls this method again with the same token, and that call
                // skips the reload, so the page does not loop. A login or logout changes the token
                // and causes exactly one more reload.
                lastToken = token;
                webView.reload();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, container, false);
        initViews(view);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zennotec.usercenter.login");
        filter.addAction("com.zennotec.usercenter.logout");
        // The receiver is registered only after initViews has assigned mWvMarket, so a login or
        // logout broadcast always finds the view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        return view;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver from the local broadcast manager it was registered with, so
        // broadcasts stop reaching this fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    // 监听物理返回键，用于WebView回退
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Fragment has no key callback, so this runs only when a host forwards key events. It
        // returns true after stepping back in web history and false otherwise, so the caller can
        // apply its default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mWvMarket.canGoBack()) { // 表示按返回键 时的操作
            mWvMarket.goBack(); // 后退
            return true; // 已处理
        }
        return false;
    }

    public class MarketChromeClient extends InjectedChromeClient {
        public MarketChromeClient(String name, Class clazz) {
            super(name, clazz);
        }

        /**
         * Because the settings allow multiple windows, a page's request for a new window arrives
         * here. The new MarketWebView is never added to the layout. It is handed back through the
         * message's WebViewTransport, and the message is sent so the WebView loads the popup into
         * it. Returning true reports that a window was supplied.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            MarketWebView newWebPage = new MarketWebView(view.getContext());
            newWebPage.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Unlike the main view's client, this one does not show site links; it opens
                    // them in WebArticleActivity with the URL in the url extra.
                    if (url.startsWith(marketUrl)) {
                        Intent intent = new Intent(view.getContext(), WebArticleActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        return true;
                    } else if (url.startsWith("file:///android_asset/nowifi.html")) { // 离线不需要跳转到浏览器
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

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebPage);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only MarketWebView instances receive progress updates; this includes the popup views
            // created in onCreateWindow.
            if (view instanceof MarketWebView) {
                ((MarketWebView) view).onProgressChanged(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
