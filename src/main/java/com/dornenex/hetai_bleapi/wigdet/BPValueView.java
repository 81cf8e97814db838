/*
 * Shows systolic, diastolic and pulse readings inflated from view_bp_value, and slides a vertical
 * indicator to match them. Each setter stores its value and calls resetView. resetView colours the
 * two pressure texts by their BloodPressureUtils level and computes the indicator's top margin
 * from whichever reading sits higher on the scale. Setting values one at a time runs the full
 * measure and margin update each time, while setValue updates all three with a single pass.
 */
package com.dornenex.hetai_bleapi.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.utils.BloodPressureUtils;

public class BPValueView extends RelativeLayout {

    /**
     * These hold the raw readings that are shown as text; resetView clamps only working copies,
     * and only for placement and colour.
     */
    private int systolic = 0;  //收缩压

    private int diastolic = 0;  //舒张压

    private int pulse = 0;

    private TextView systolicValue; //收缩

    private TextView diastolicValue; //舒张

    private TextView pulseValue; //脉率

    private ImageView indicator;


    public BPValueView(Context context) {
        super(context);
        initViews(context);
    }

    public BPValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    public BPValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_bp_value, this);
        indicator = (ImageView) findViewById(R.id.iv_indicator);
        systolicValue = (TextView) findViewById(R.id.tv_systolic_value);//收缩
        diastolicValue = (TextView) findViewById(R.id.tv_diastolic_value);//舒张
        pulseValue = (TextView) findViewById(R.id.tv_pulse_value);//脉率
    }

    //首先判断 收缩压 属于哪个区间
    private void resetView() {
        //收缩压
        int min_systolic = 90;
        int min_diastolic = 60;

        // At or below the floors of 90 and 60, the floor is used for level and placement, but the
        // text still shows the raw value. For example, systolic 80 prints 80 but is placed as 90.
        int temSystolic = systolic > min_systolic ? systolic : min_systolic;
        int temDiastolic = diastolic > min_diastolic ? diastolic : min_diastolic;

        int systolicLevel = BloodPressureUtils.getSystolicLevel(temSystolic);

        int diastolicelevel = BloodPressureUtils.getDiastolicLevel(temDiastolic);

        systolicValue.setText("" + systolic);
        systolicValue.setTextColor(getResources().getColor(BloodPressureUtils.LEVEL_COLOR[systolicLevel]));

        diastolicValue.setText("" + diastolic);
        diastolicValue.setTextColor(getResources().getColor(BloodPressureUtils.LEVEL_COLOR[diastolicelevel]));

        pulseValue.setText("" + pulse);


        // Measured with unspecified specs so the sizes are known even before this view has been
        // laid out.
        int metric_h = 0;
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        indicator.measure(w, h);
        //指示图的 高度
        int indicator_h = indicator.getMeasuredHeight();

        measure(w, h);
        metric_h = getMeasuredHeight();
        //间距
        int size = metric_h / 6;

        // 根据等级找到对应的距离顶部的距离
        float linearL = size * (5 - systolicLevel);

        // In the level 5 band, the offset inside the band uses a step shortened by half the
        // indicator height.
        size = (systolicLevel == 5) ? size - indicator_h / 2 : size;

        linearL = linearL + size * ((BloodPressureUtils.SYSTOLIC_LEVEL_VALUE[systolicLevel] - temSystolic) / BloodPressureUtils.SYSTOLIC_LEVEL_DIFFERENCE[systolicLevel]);

        size = metric_h / 6;
        float number_h = size * (5 - diastolicelevel);
        if(diastolicelevel == 5){
            size = size - indicator_h / 2;
        }
        number_h = number_h + size * ((BloodPressureUtils.DIASTOLIC_LEVEL_VALUE[diastolicelevel] - temDiastolic) / BloodPressureUtils.DIASTOLIC_LEVEL_DIFFERENCE[diastolicelevel]);

        // The smaller offset wins, so the indicator follows whichever reading lies nearer the top.
        // It is then centred on that point and clamped to the range 0 to metric_h minus
        // indicator_h.
        linearL = number_h < linearL ? number_h : linearL;
            linearL = linearL-indicator_h/2;
            if (linearL < 0) {
                linearL = 0;
            }
            if(linearL > metric_h-indicator_h){
                linearL = metric_h - indicator_h;
            }

        //xml布局文件 LinearLayout.LayoutParams
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        //(int left, int top, int right, int bottom)
        layoutParams.setMargins(0, new Float(linearL).intValue(), 0, 0);
        // The margin goes through LinearLayout params, so the indicator's parent in view_bp_value
        // must be a LinearLayout, or the cast above throws ClassCastException.
        indicator.setLayoutParams(layoutParams);
    }


    /**
     * Each single setter redraws at once with the other two values as they were last stored, which
     * start at 0.
     */
    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
        resetView();
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
        resetView();
    }


    public void setSystolic(int systolic) {
        this.systolic = systolic;
        resetView();
    }


    /**
     * Updates all three readings with one measure and margin pass instead of three.
     */
    public void setValue(int systolic, int diastolic, int pulse) {
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulse = pulse;
        resetView();
    }

}
