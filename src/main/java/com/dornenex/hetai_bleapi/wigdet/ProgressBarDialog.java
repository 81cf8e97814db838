/*
 * NormalDialog built from dialog_progress_bar that adds control of a progress bar, the bottom
 * button row and the right button.
 */
package com.dornenex.hetai_bleapi.wigdet;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.wigdet.user.NormalDialog;

/**
 * 带进度条的对话框：标题、内容、0-100 的进度（-1 为不显示）和可隐藏的左右按钮
 */
public class ProgressBarDialog extends NormalDialog {

    private ProgressBar mPbProgress;
    private View        mLlFunction;

    public ProgressBarDialog(Context context) {
        super(context, R.layout.dialog_progress_bar);
        mPbProgress = (ProgressBar) findViewById(R.id.pb_progress);
        mLlFunction = findViewById(R.id.ll_function);
    }

    /**
     * @param progress 0-100；-1 隐藏进度条
     */
    public void setProgress(int progress) {
        // -1 hides the bar; any other value shows it again and is passed to the ProgressBar, which
        // keeps it within its range.
        if (progress == -1) {
            mPbProgress.setVisibility(View.GONE);
        } else {
            mPbProgress.setVisibility(View.VISIBLE);
            mPbProgress.setProgress(progress);
        }
    }

    /**
     * 显示或隐藏底部按钮栏
     */
    public void setFunctionShow(boolean show) {
        mLlFunction.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightEnable(boolean enable) {
        // btn_right is looked up on each call rather than kept in a field.
        findViewById(R.id.btn_right).setEnabled(enable);
    }
}
