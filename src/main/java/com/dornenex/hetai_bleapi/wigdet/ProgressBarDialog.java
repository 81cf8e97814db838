package com.dornenex.hetai_bleapi.wigdet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;

/**
 * 带进度条的对话框：标题、内容、0-100 的进度（-1 为不显示）和可隐藏的左右按钮
 */
public class ProgressBarDialog extends Dialog {

    private TextView    mTvTitle;
    private TextView    mTvContent;
    private ProgressBar mPbProgress;
    private View        mLlFunction;
    private Button      mBtnLeft;
    private Button      mBtnRight;

    public ProgressBarDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress_bar);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mPbProgress = (ProgressBar) findViewById(R.id.pb_progress);
        mLlFunction = findViewById(R.id.ll_function);
        mBtnLeft = (Button) findViewById(R.id.btn_left);
        mBtnRight = (Button) findViewById(R.id.btn_right);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    /**
     * @param progress 0-100；-1 隐藏进度条
     */
    public void setProgress(int progress) {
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

    public void setLeftEnable(boolean enable) {
        mBtnLeft.setEnabled(enable);
    }

    public void setRightEnable(boolean enable) {
        mBtnRight.setEnabled(enable);
    }

    public void setLeftStr(String leftStr) {
        mBtnLeft.setText(leftStr);
    }

    public void setRightStr(String rightStr) {
        mBtnRight.setText(rightStr);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        mBtnLeft.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        mBtnRight.setOnClickListener(listener);
    }
}
