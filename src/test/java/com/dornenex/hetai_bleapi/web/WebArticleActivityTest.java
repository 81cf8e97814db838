/*
 * Walks a signed-in article page in WebArticleActivity through its WebViewClient. The theme script
 * runs when loading starts, and the reload URL and user token are pushed when it finishes. A link
 * under the article URL stays in the WebView, another host goes to a browser intent, and a load
 * error shows the bundled offline page.
 */
package com.dornenex.hetai_bleapi.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.TestSupport;
import com.dornenex.hetai_bleapi.activity.WebArticleActivity;
import com.zennotec.usercenter.sdk.UserCenterSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class WebArticleActivityTest {

    @Test
    public void signedInArticleGetsTokenRoutesLinksAndFallsBackOffline() {
        // Signing in first gives UserCenterSDK a token for the page-finished script, and signOut
        // at the end undoes it.
        TestSupport.signIn();
        String url = StandInRunner.SERVER.url() + "/article/3";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebArticleActivity.class).putExtra("url", url);
        WebArticleActivity activity = Robolectric.buildActivity(WebArticleActivity.class, start).setup().get();
        WebView view = activity.findViewById(R.id.mwv);
        ShadowWebView web = shadowOf(view);
        assertEquals(url, web.getLastLoadedUrl());

        WebViewClient client = web.getWebViewClient();
        client.onPageStarted(view, url, null);
        assertEquals(MarketTabTest.THEME, web.getLastEvaluatedJavascript());
        client.onPageFinished(view, url);
        // onPageFinished uses two channels: loadUrl for the javascript: reload URL, and
        // evaluateJavascript for the token script. Each assertion reads a different one.
        assertEquals("javascript:setRelaodUrl('" + url + "')", web.getLastLoadedUrl());
        assertEquals(MarketTabTest.token(UserCenterSDK.getUserToken()), web.getLastEvaluatedJavascript());

        // A true result means the activity took over the navigation; here it reloads the link in
        // the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, url + "/comments"));
        assertEquals(url + "/comments", web.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(view, "https://www.example.org/news"));
        // The outside link is not loaded in the WebView; the shadow captures the ACTION_VIEW
        // intent the activity started instead.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.example.org/news"), browser.getData());

        // A failed main-page load replaces the content with nowifi.html from the app's assets.
        client.onReceivedError(view, MarketTabTest.request(url), MarketTabTest.error());
        assertEquals("file:///android_asset/nowifi.html", web.getLastLoadedUrl());
        TestSupport.signOut();
    }
}
