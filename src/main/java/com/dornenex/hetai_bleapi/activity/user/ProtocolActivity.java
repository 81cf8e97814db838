/*
 * Shows the user protocol page from URLManage.getProtocolUrl in a WebView with JavaScript on, and
 * the back icon closes the screen. The WebViewClient keeps link navigation inside the view and
 * passes the protocol URL to the page's setRelaodUrl function after every finished page. When the
 * main document fails to load, it shows a network toast and replaces the page with a local asset
 * page.
 */
package com.dornenex.hetai_bleapi.activity.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.user.view.BaseSDKActivity;
import com.zennotec.usercenter.sdk.network.URLManage;
import com.zennotec.usercenter.sdk.tools.AppToast;

/**
 * Protocol activity
 */
public class ProtocolActivity extends BaseSDKActivity {
    private ImageView mIvBack;
    private WebView mWvProtocol;

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mWvProtocol = (WebView) findViewById(R.id.wv_protocol);

        mWvProtocol.getSettings().setJavaScriptEnabled(true);
        mWvProtocol.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWvProtocol.loadUrl(URLManage.getProtocolUrl());
        mWvProtocol.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation inside
                // the WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, the local fallback page included, so each one gets
                // the protocol URL.
                view.loadUrl("javascript:setRelaodUrl('" + URLManage.getProtocolUrl() + "')");
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only the page itself failing counts; a missing image or script leaves it shown.
                if (!request.isForMainFrame()) return;
                AppToast.showToast(R.string.network_error);
                // A local fallback page from the app's assets, shown in place of the failed page.
                view.loadUrl("file:///android_asset/nowifi.html");
            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initView();
    }
}
