/*
 * Checks how ProtocolActivity's WebView loads the user agreement from StandInRunner.SERVER and how
 * it handles its WebViewClient's callbacks, which the test calls itself through ShadowWebView. A
 * finished page gets a javascript: call carrying the page's own URL. An error for a subresource
 * changes nothing, while an error for the main frame shows the network_error toast and loads the
 * bundled offline page.
 */
package com.dornenex.hetai_bleapi.account;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.activity.user.ProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class ProtocolActivityTest {

    @Test
    public void showsTheAgreementAndTheOfflinePageOnError() {
        ProtocolActivity activity = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.wv_protocol);
        ShadowWebView shadow = shadowOf(web);
        String url = StandInRunner.SERVER.url() + "/site/pages?view=user-agreement";
        assertEquals(url, shadow.getLastLoadedUrl());

        // Nothing in the test fires onPageFinished, so it is called here with the agreement URL.
        shadow.getWebViewClient().onPageFinished(web, url);
        assertEquals("javascript:setRelaodUrl('" + url + "')", shadow.getLastLoadedUrl());
        // A hand-built WebResourceError with a fixed code and description, shared by both error
        // calls below.
        WebResourceError unresolved = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // An image of the page that can't be had leaves the page shown.
        shadow.getWebViewClient().onReceivedError(web, request(StandInRunner.SERVER.url() + "/logo.png", false), unresolved);
        // The URL last loaded is still the javascript: call, so no offline page was loaded.
        assertEquals("javascript:setRelaodUrl('" + url + "')", shadow.getLastLoadedUrl());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The engine's answer to an unreachable main page.
        shadow.getWebViewClient().onReceivedError(web, request(url, true), unresolved);
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals("file:///android_asset/nowifi.html", shadow.getLastLoadedUrl());
    }

    /**
     * Any call on the proxy other than getUrl returns mainFrame, which is how isForMainFrame gets
     * its answer.
     */
    private WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getUrl") ? Uri.parse(url) : (Object) mainFrame);
    }
}
