/*
 * Places a HeartIndicator on a blood-pressure chart inflated from view_bp_chart. setValue measures
 * the indicator and the chart, then uses the BloodPressureUtils level tables to turn systolic into
 * a top margin and diastolic into a left margin. It finally sets the indicator's level from both
 * readings. The chart is treated as a ten-by-ten grid of blocks, and each level step moves the
 * indicator by one block.
 */
package com.dornenex.hetai_bleapi.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.utils.BloodPressureUtils;
import com.dornenex.hetai_bleapi.utils.SystemUtils;

public class BPChartView extends RelativeLayout {

    private HeartIndicator mIvIndicator;

    public BPChartView(Context context) {
        super(context);
        initView(context);
    }

    public BPChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public BPChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_bp_chart, this);
        mIvIndicator = (HeartIndicator) findViewById(R.id.iv_indicator);
    }


    public void setValue(int systolic, int diastolic){

        // Lower readings are raised to 90 and 60, so anything below is placed as if it were at
        // those floors.
        if(systolic <= 90) systolic = 90;
        if(diastolic <= 60) diastolic = 60;

        // Unspecified specs measure the indicator and this layout at their natural sizes, so the
        // position math can run before a layout pass has sized the view.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        mIvIndicator.measure(w,h);

        measure(w,h);

        int indicatorW = mIvIndicator.getMeasuredWidth();
        int indicatorH = mIvIndicator.getMeasuredHeight();

        int cw = getMeasuredWidth();
        int ch = getMeasuredHeight();


        // Ten blocks per axis; for example, a 400px-wide chart gives blockW 40.
        float blockH = ch / 10;
        float blockW = cw / 10;

        int systolicLevel = BloodPressureUtils.getSystolicLevel(systolic);
        int diastolicLevel = BloodPressureUtils.getDiastolicLevel(diastolic);

        // 收缩压决定指示图距离顶部的位置
        float linearW = (BloodPressureUtils.SYSTOLIC_LEVEL_VALUE[systolicLevel] - systolic) / BloodPressureUtils.SYSTOLIC_LEVEL_DIFFERENCE[systolicLevel] * blockH + blockH * (6 - systolicLevel);

        // 舒张压决定指示图距离左边的位置
        float linearL = blockW * (1.0F - (BloodPressureUtils.DIASTOLIC_LEVEL_VALUE[diastolicLevel] - diastolic) / BloodPressureUtils.DIASTOLIC_LEVEL_DIFFERENCE[diastolicLevel]) + blockW * (diastolicLevel + 3);

        // Moves the top up by the indicator height and back down by 15dp, then clamps at 0 so the
        // indicator never starts above the chart.
        linearW = linearW - indicatorH + SystemUtils.dip2px(getContext(), 15);
        if (linearW < 0) linearW = 0;

        // Centres the indicator on the point, minus half a block, and keeps it at least 1.5 blocks
        // from the left, which is 60px when blockW is 40.
        linearL = linearL - indicatorW / 2 - blockW / 2;
        if(linearL < blockW * 1.5){
            linearL = (int) (blockW * 1.5);
        }
        //xml布局文件 RelativeLayout.LayoutParams

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mIvIndicator.getLayoutParams();
        //(int left, int top, int right, int bottom)
        layoutParams.setMargins(new Float(linearL).intValue(), new Float(linearW).intValue(), 0, 0);
        // Setting the params again triggers a relayout with the new margins; setLevel takes the
        // combined level of both readings.
        mIvIndicator.setLayoutParams(layoutParams);
        mIvIndicator.setLevel(BloodPressureUtils.getLevel(systolic, diastolic));
    }
}
