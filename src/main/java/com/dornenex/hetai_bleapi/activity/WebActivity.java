/*
 * Loads the "url" extra into a WebView with JavaScript on, and shows each page title in the
 * header. The back arrow and back key walk the WebView history and finish the screen once there is
 * none left. After each page loads, the original url is passed to the page's setRelaodUrl
 * function.
 */
package com.dornenex.hetai_bleapi.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;

public class WebActivity extends BaseActivity {
    private ImageView mIvBack;
    private TextView mTvTitle;
    private WebView webView;
    private String urlStr;

    private void tryGoBack() {
        if (webView.canGoBack())
            webView.goBack();
        else finish();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_web;
    }

    @Override
    protected void initVariables() {
        // finish() only schedules the close, so BaseActivity.onCreate still goes on to call
        // initViews after this.
        urlStr = getIntent().getStringExtra("url");
        if (urlStr == null || urlStr.equals("")) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        webView = ((WebView) findViewById(R.id.webview));
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryGoBack();
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView instead of leaving the app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // escape the url so it stays inside the JS string literal
                String escapedUrl = String.valueOf(urlStr).replace("\\", "\\\\").replace("'", "\\'");
                // Passes the starting urlStr, not the url of the page that just finished, on every
                // page load.
                view.loadUrl("javascript:setRelaodUrl('" + escapedUrl + "')");
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTvTitle.setText(title);
            }
        });
        webView.loadUrl(urlStr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tryGoBack();
            // Returning true consumes the back key, so the default close never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
