/*
 * WebView with a 2dp horizontal ProgressBar added as its own child at the top; callers forward
 * page progress to onProgressChanged, which shows or hides the bar.
 */
package com.dornenex.hetai_bleapi.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.dornenex.hetai_bleapi.R;

/**
 * 行情/文章页面用的 WebView，顶部有一条细进度条，由 WebChromeClient 的 onProgressChanged 驱动
 */
public class MarketWebView extends WebView {

    private static final int PROGRESS_HEIGHT_DP = 2;

    private ProgressBar mProgressBar;

    public MarketWebView(Context context) {
        this(context, null);
    }

    public MarketWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal));
        mProgressBar.setMax(100);
        int height = (int) (PROGRESS_HEIGHT_DP * getResources().getDisplayMetrics().density);
        // WebView lays out children as an AbsoluteLayout, so these params place the bar at x 0, y
        // 0 across the full width.
        addView(mProgressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
    }

    /**
     * 页面加载进度 0-100，加载完成时隐藏进度条
     */
    public void onProgressChanged(int newProgress) {
        // Any value of 100 or more hides the bar; a lower value shows it again, so a new page load
        // brings it back.
        if (newProgress >= 100) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        }
    }
}
