/*
 * Untitled dialog from dialog_waiting with a see-through window background and one message line
 * set by setMessage.
 */
package com.dornenex.hetai_bleapi.wigdet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;

/**
 * 等待对话框：转圈和一行提示，提示为空时只转圈
 */
public class WaitingDialog extends Dialog {

    private TextView mTvMessage;

    public WaitingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiting);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only outside touches are blocked; the Dialog's other cancel paths are unchanged.
        setCanceledOnTouchOutside(false);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
    }

    public void setMessage(String message) {
        mTvMessage.setText(message);
        // null or empty hides the line.
        mTvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
