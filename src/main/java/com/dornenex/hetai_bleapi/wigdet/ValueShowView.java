/*
 * Inflates view_value_show into itself with a value text and a flag text. setIsNormal picks the
 * value colour from value_normal or value_abnormal and shows the flag only when abnormal, while
 * setAbnormalText changes the flag's words. The three setters are independent and may be called in
 * any order.
 */
package com.dornenex.hetai_bleapi.wigdet;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;

/**
 * 统计值显示：数值按正常/异常着色，异常时后面带标记文字（默认“异常”）
 */
public class ValueShowView extends LinearLayout {

    private TextView mTvValue;
    private TextView mTvFlag;

    public ValueShowView(Context context) {
        this(context, null);
    }

    public ValueShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_value_show, this);
        mTvValue = (TextView) findViewById(R.id.tv_vsv_value);
        mTvFlag = (TextView) findViewById(R.id.tv_vsv_flag);
    }

    public void setValue(String value) {
        mTvValue.setText(value);
    }

    public void setIsNormal(boolean isNormal) {
        mTvValue.setTextColor(getResources().getColor(isNormal ? R.color.value_normal : R.color.value_abnormal));
        // GONE, not INVISIBLE, so a normal value leaves no gap for the flag.
        mTvFlag.setVisibility(isNormal ? View.GONE : View.VISIBLE);
    }

    public void setAbnormalText(@StringRes int resId) {
        mTvFlag.setText(resId);
    }
}
