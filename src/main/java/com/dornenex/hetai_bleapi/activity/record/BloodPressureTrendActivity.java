/*
 * Builds a trend summary from the record list passed in the intent under "records". doOnCreate
 * takes at most the first seven records and plots their systolic and diastolic values against
 * month/day labels. It also fills six value views with counts, highs and means, and marks each one
 * normal or not. initVariables reads the list and initViews finds the views, and doOnCreate uses
 * both.
 */
package com.dornenex.hetai_bleapi.activity.record;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.BaseActivity;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.wigdet.CurveChartView;
import com.dornenex.hetai_bleapi.wigdet.ValueShowView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 血压趋势图
 */

public class BloodPressureTrendActivity extends BaseActivity {

    private ImageView mIvBack;
    private CurveChartView mCcvBloodPressure;
    private ValueShowView mVsvNormal;
    private ValueShowView mVsvAbnormal;
    private ValueShowView mVsvSystolic;
    private ValueShowView mVsvDiastolic;
    private ValueShowView mVsvMean;
    private ValueShowView mVsvPulseMean;

    /**
     * Records from the intent; doOnCreate reads only the first seven entries.
     */
    private List<BloodPressureRecord> mData;

    @Override
    protected void doOnCreate() {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");

        // Caps the chart at seven points: with ten records size is 7, and with three it is 3.
        int size = mData.size() > 7 ? 7 : mData.size();
        String[] xValues = new String[size];
        int[] high = new int[size];
        int[] low = new int[size];
        BloodPressureRecord record;
        int systolic;
        int diastolic;
        int ideal = 0, abnormal = 0;
        int highSystolic = 0, highDiastolic = 0, meanSystolic = 0, meanDiastolic = 0, meanPulse = 0;
        for (int i = 0; i < size; i++) {
            // Reverses the order: index 0 takes mData[size - 1] and the last index takes mData[0],
            // so the first record in the list is plotted rightmost.
            record = mData.get(size - 1 - i);
            xValues[i] = format.format(record.getTimeDate());
            high[i] = record.getSystolicInt();
            low[i] = record.getDiastolicInt();
            systolic = record.getSystolicInt();
            diastolic = record.getDiastolicInt();
            String comment_type = record.getComment_type();
            // Ideal, normal and normal-high comment types count as normal; any other type counts
            // as abnormal.
            if (comment_type.equals("IDEAL_BP")
                    || comment_type.equals("NORMAL_BP")
                    || comment_type.equals("NORMAL_HIGH_BP")) {
                ideal++;
            } else {
                abnormal++;
            }
            meanDiastolic += diastolic;
            meanSystolic += systolic;
            // The running maxima start at 0, so they end up holding the highest readings among the
            // plotted records.
            highSystolic = highSystolic > systolic ? highSystolic : systolic;
            highDiastolic = highDiastolic > diastolic ? highDiastolic : diastolic;
        }
        // Integer division truncates: a systolic sum of 265 over 2 records gives 132.
        meanSystolic /= size;
        meanDiastolic /= size;
        // This value is shown as the pulse figure and is the difference of the two means; for
        // example, 132 minus 85 gives 47.
        meanPulse = meanSystolic - meanDiastolic;
        List<int[]> data = new ArrayList<>();
        // The colors list lines up with data: the first colour draws the systolic series and the
        // second draws the diastolic series.
        List<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#8A459C"));
        colors.add(Color.parseColor("#EB2E9E"));
        data.add(high);
        data.add(low);
        mCcvBloodPressure.setValue(xValues, 200, 6, data, colors);

        mVsvNormal.setValue(ideal + "");
        mVsvNormal.setIsNormal(true);
        mVsvAbnormal.setValue(abnormal + "");
        mVsvAbnormal.setIsNormal(false);
        mVsvSystolic.setValue(highSystolic + "");
        // A high reading counts as normal at or below 140 systolic and 90 diastolic. The mean view
        // needs both means within those limits, and the difference view is normal from 20 to 60
        // inclusive.
        mVsvSystolic.setIsNormal(highSystolic <= 140);
        mVsvDiastolic.setValue(highDiastolic + "");
        mVsvDiastolic.setIsNormal(highDiastolic <= 90);
        mVsvMean.setValue(meanSystolic + "/" + meanDiastolic);
        mVsvMean.setIsNormal(meanSystolic <= 140 && meanDiastolic <= 90);
        mVsvPulseMean.setValue(meanPulse + "");
        mVsvPulseMean.setAbnormalText(R.string.lb_flag_not_normal);
        mVsvPulseMean.setIsNormal(meanPulse >= 20 && meanPulse <= 60);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_trend;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        mData = getIntent().getParcelableArrayListExtra("records");
    }

    @Override
    protected void initViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mCcvBloodPressure = (CurveChartView) findViewById(R.id.ccv_blood_pressure);
        mVsvNormal = (ValueShowView) findViewById(R.id.vsv_normal);
        mVsvAbnormal = (ValueShowView) findViewById(R.id.vsv_abnormal);
        mVsvSystolic = (ValueShowView) findViewById(R.id.vsv_systolic);
        mVsvDiastolic = (ValueShowView) findViewById(R.id.vsv_diastolic);
        mVsvMean = (ValueShowView) findViewById(R.id.vsv_mean);
        mVsvPulseMean = (ValueShowView) findViewById(R.id.vsv_pulse_mean);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
