/*
 * Opens the market tab of HomeActivity while signed out and drives its WebView callbacks directly
 * through ShadowWebView. Each test checks the loaded URLs, the evaluated scripts, the started
 * intents and the toasts. The scripts set the theme and the login token in localStorage, and they
 * track sign-in changes. Links either stay in the view, open a browser, or open WebArticleActivity
 * from a new window.
 */
package com.dornenex.hetai_bleapi.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.HomeActivity;
import com.dornenex.hetai_bleapi.activity.WebArticleActivity;
import com.zennotec.usercenter.sdk.UserCenterSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market tab of the home screen: what its MarketWebView loads, injects and where links go. */
@RunWith(StandInRunner.class)
public class MarketTabTest {

    /**
     * The script expected whenever the page loads a resource or a market link.
     */
    static final String THEME = "window.localStorage.setItem('theme','purple');";

    /**
     * The runner's SERVER URL with a trailing slash; the tests compare these strings exactly.
     */
    private final String market = StandInRunner.SERVER.url() + "/";
    private HomeActivity home;
    private WebView view;
    private ShadowWebView web;

    @Before
    public void openMarketTab() {
        // Starting signed out makes the first token script carry an empty token.
        TestSupport.signOut();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_market).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view = home.findViewById(R.id.wv_market);
        web = shadowOf(view);
    }

    static String token(String token) {
        // With an empty token this yields "Bearer " followed by nothing.
        return "window.localStorage.setItem('authorization','Bearer " + token + "');";
    }

    @Test
    public void loadsMarketInjectsThemeTokenFollowsLoginAndGoesBack() throws Exception {
        assertEquals(market, web.getLastLoadedUrl());
        // Reads the market URL directly to show that the server answers it with an HTML page.
        try (InputStream page = new URL(market).openStream()) {
            assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("<html"));
        }
        WebViewClient client = web.getWebViewClient();
        client.onLoadResource(view, market + "market.css");
        assertEquals(THEME, web.getLastEvaluatedJavascript());
        // When the page finishes, setRelaodUrl gets the market URL and then the token script runs.
        client.onPageFinished(view, market);
        assertEquals("javascript:setRelaodUrl('" + market + "')", web.getLastLoadedUrl());
        assertEquals(token(""), web.getLastEvaluatedJavascript());

        TestSupport.signIn();
        String signedIn = token(UserCenterSDK.getUserToken());
        assertNotEquals(token(""), signedIn);
        // Signing in or out pushes a new token script with no page event; await is needed because
        // the change arrives asynchronously.
        TestSupport.await(() -> signedIn.equals(web.getLastEvaluatedJavascript()));
        TestSupport.signOut();
        TestSupport.await(() -> token("").equals(web.getLastEvaluatedJavascript()));

        // Two history entries. The first back key goes back within the WebView, and the second
        // finds no more history and shows the exit toast.
        web.pushEntryToHistory(market);
        web.pushEntryToHistory(market + "goods/7");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(market, view.getUrl());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(home.getString(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void marketLinksStayOthersOpenBrowserErrorShowsOfflinePageNewWindowOpensArticle() {
        WebViewClient client = web.getWebViewClient();
        // A market link returns false, yet the client loads it itself and injects the theme, and
        // no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(view, market + "goods/7"));
        assertEquals(market + "goods/7", web.getLastLoadedUrl());
        assertEquals(THEME, web.getLastEvaluatedJavascript());
        assertNull(shadowOf(home).getNextStartedActivity());

        // A link to any other host is handed to an ACTION_VIEW intent, and the call returns true.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.example.org/news"));
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.example.org/news"), browser.getData());

        // An error for a resource that is not the main frame changes nothing and shows no toast.
        client.onReceivedError(view, request(market + "logo.png", false), error());
        assertEquals(market + "goods/7", web.getLastLoadedUrl());
        assertEquals(0, ShadowToast.shownToastCount());
        // A main-frame error loads the offline asset page and shows the network-error toast.
        client.onReceivedError(view, request(market), error());
        assertEquals("file:///android_asset/nowifi.html", web.getLastLoadedUrl());
        assertEquals(home.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(client.shouldOverrideUrlLoading(view, "file:///android_asset/nowifi.html"));
        client.onPageFinished(view, "file:///android_asset/nowifi.html");
        // setRelaodUrl still gets the market URL, not the asset's URL, after the offline page
        // finishes.
        assertEquals("javascript:setRelaodUrl('" + market + "')", web.getLastLoadedUrl());

        WebView.WebViewTransport transport = view.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // Returning true and filling the transport gives the page a popup WebView. Links in that
        // popup open WebArticleActivity with the link as "url".
        assertTrue(web.getWebChromeClient().onCreateWindow(view, false, true, message));
        WebView popup = transport.getWebView();
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, market + "article/3"));
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(WebArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(market + "article/3", article.getStringExtra("url"));
    }

    @Test
    public void belowAndroid44TheScriptsAreWholeAndThePageReloadsOnlyForNewValues() {
        // SDK_INT is a static field shared by later tests, so it is restored in finally.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            WebViewClient client = web.getWebViewClient();
            client.onLoadResource(view, market + "market.css");
            // Below API 19 there is no evaluateJavascript, so the scripts are loaded as
            // javascript: URLs that wrap one function.
            assertTrue(web.getLastLoadedUrl().startsWith("javascript:(function(){ var localStorage"));
            client.onLoadResource(view, market + "market.js");
            client.onPageFinished(view, market);
            assertTrue(web.getLastLoadedUrl().startsWith("javascript:(function(){ var localStorage"));
            client.onPageFinished(view, market);
            // Two reloads follow these calls, and a third comes only once signing in gives the
            // token a new value.
            assertEquals(2, web.getReloadInvocations());
            TestSupport.signIn();
            TestSupport.await(() -> web.getReloadInvocations() == 3);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void pageGetsAndroidObjAndItsCallsAreAnswered() {
        WebChromeClient chrome = web.getWebChromeClient();
        // The progress bar is the WebView's first child.
        ProgressBar bar = (ProgressBar) view.getChildAt(0);
        chrome.onProgressChanged(view, 10);
        assertEquals(10, bar.getProgress());
        // At progress 40 the bridge script that defines android_obj has been evaluated.
        chrome.onProgressChanged(view, 40);
        String bridge = web.getLastEvaluatedJavascript();
        assertTrue(bridge, bridge.contains("w[\"android_obj\"]=o;"));
        assertFalse("MarketJsScope offers no methods", bridge.contains("o[\""));
        chrome.onProgressChanged(view, 100);
        // The bar is hidden once progress reaches 100.
        assertEquals(android.view.View.GONE, bar.getVisibility());

        JsPromptResult result = new JsPromptResult(r -> { });
        // A prompt whose default value is "InjectedChromeClient:android_obj" is taken as a bridge
        // call and handled. Calling "close", which the scope does not offer, returns a code-500
        // JSON result.
        assertTrue(chrome.onJsPrompt(view, market, "{\"method\":\"close\",\"args\":[]}",
                "InjectedChromeClient:android_obj", result));
        assertTrue(result.getStringResult(), result.getStringResult().startsWith("{\"code\":500"));
        // A prompt with any other default value is not handled, so the WebView is left to deal
        // with it.
        assertFalse(chrome.onJsPrompt(view, market, "Your name?", "", new JsPromptResult(r -> { })));
    }

    static WebResourceRequest request(String url) {
        // Requests count as main-frame by default, which is what selects the offline page.
        return request(url, true);
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    static WebResourceError error() {
        return new WebResourceError() {
            // A host-lookup failure, as when the network is down.
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }
}
