/*
 * Drives WebActivity under Robolectric through one flow. It loads the URL from the "url" extra,
 * then shows the page title and pushes the reload URL into the page once loading finishes. Last,
 * it checks that the back button walks back through the WebView history before it finishes the
 * activity.
 */
package com.dornenex.hetai_bleapi.web;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.StandInRunner;
import com.dornenex.hetai_bleapi.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StandInRunner.class)
public class WebActivityTest {

    @Test
    public void showsPageTitleEscapesReloadUrlAndBackButtonGoesBackThenCloses() {
        // The apostrophe in the query checks escaping when the URL is put inside a single-quoted
        // JavaScript string.
        String url = StandInRunner.SERVER.url() + "/?ad=it's";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, start).setup().get();
        WebView view = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(view);
        assertEquals(url, web.getLastLoadedUrl());

        // ShadowWebView loads no real page, so the title and page-finished callbacks are called by
        // hand on the clients the activity registered.
        web.getWebChromeClient().onReceivedTitle(view, "Spring sale");
        web.getWebViewClient().onPageFinished(view, url);
        assertEquals("Spring sale", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The Java literal \\' is one backslash, so the page receives it\'s. The JavaScript
        // function name is spelled as the page defines it.
        assertEquals("javascript:setRelaodUrl('" + StandInRunner.SERVER.url() + "/?ad=it\\'s')", web.getLastLoadedUrl());

        // Two history entries give goBack one earlier page to return to, so the first click goes
        // back and the second, with no history left, closes the activity.
        web.pushEntryToHistory(url);
        web.pushEntryToHistory(url + "&page=2");
        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(url, view.getUrl());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
