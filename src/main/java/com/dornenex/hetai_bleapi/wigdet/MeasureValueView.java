/*
 * Compound view that inflates view_measure_value into itself, centres it, and lets setValue
 * replace the text of its one TextView.
 */
package com.dornenex.hetai_bleapi.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;

/**
 * 测量中的大号数值，居中显示
 */
public class MeasureValueView extends LinearLayout {

    private TextView mTvValue;

    public MeasureValueView(Context context) {
        this(context, null);
    }

    public MeasureValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Inflating with this as root adds the layout's views as children, so tv_mvv_value is
        // found below.
        LayoutInflater.from(context).inflate(R.layout.view_measure_value, this);
        mTvValue = (TextView) findViewById(R.id.tv_mvv_value);
    }

    public void setValue(String value) {
        mTvValue.setText(value);
    }
}
