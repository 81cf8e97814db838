/*
 * Shows one blood pressure record in full. initVariables reads the record passed in the starting
 * intent under the key "record", initViews looks up the views, and doOnCreate then fills them, so
 * doOnCreate needs both of those to have run first. The header shows the current member's avatar
 * and name when the user is logged in, and a default picture with an empty name otherwise.
 */
package com.dornenex.hetai_bleapi.activity.record;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.BaseActivity;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.utils.BloodPressureUtils;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.wigdet.BPChartView;
import com.dornenex.hetai_bleapi.wigdet.BPValueView;
import com.dornenex.hetai_bleapi.wigdet.CircleImageView;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

public class BloodPressureDetailActivity extends BaseActivity {

    private ImageView mIvBack;
    private TextView mTvRecordLevel;
    private TextView mTvNickname;
    private TextView mTvTime;
    private TextView mTvResultAnalysis;

    private CircleImageView mIvAvatar;
    private BPValueView mBpValue;
    private BPChartView mBpCv;

    /**
     * Parcelable record from the intent; it is never reassigned, so every view on the screen shows
     * this one reading.
     */
    private BloodPressureRecord record;

    @Override
    protected void doOnCreate() {
        if (UserCenterSDK.isLogin()) {
            // The same drawable serves as the placeholder while loading and as the fallback on
            // error: sex code "1" picks the male default, and any other value picks the female
            // one.
            Picasso.with(this).load(RelativeMemberManager.getInstance().getCurrentMember().getAvatar())
                    .error(RelativeMemberManager.getInstance().getCurrentMember().getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                    .placeholder(RelativeMemberManager.getInstance().getCurrentMember().getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman).into(mIvAvatar);
            mTvNickname.setText(RelativeMemberManager.getInstance().getCurrentMember().getName());
        } else {
            mIvAvatar.setImageResource(R.drawable.ic_headpic_unlogin);
            mTvNickname.setText("");
        }

        // Pattern of four-digit year, month, day and 24-hour time, with Chinese unit characters
        // after the year, month and day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        mTvTime.setText(format.format(record.getTimeDate()));
        // getLevel maps comment_type to one index that selects both the label from the bp_level
        // array and the colour from LEVEL_COLOR, so it must stay within the length of both arrays.
        mTvRecordLevel.setText(getResources().getStringArray(R.array.bp_level)[BloodPressureUtils.getLevel(record.getComment_type())]);
        mTvRecordLevel.setTextColor(getResources().getColor(BloodPressureUtils.LEVEL_COLOR[BloodPressureUtils.getLevel(record.getComment_type())]));
        // The value panel takes systolic, diastolic and pulse, while the chart and the analysis
        // text use only the two pressures.
        mBpValue.setValue(record.getSystolicInt(), record.getDiastolicInt(), record.getPulseInt());
        mBpCv.setValue(record.getSystolicInt(), record.getDiastolicInt());
        mTvResultAnalysis.setText(BloodPressureUtils.getLevelDesc(record.getSystolicInt(), record.getDiastolicInt()));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_record_detail;
    }

    @Override
    protected void initVariables() {
        super.initVariables();
        record = getIntent().getParcelableExtra("record");
    }

    @Override
    protected void initViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvRecordLevel = (TextView) findViewById(R.id.tv_record_level);
        mIvAvatar = (CircleImageView) findViewById(R.id.iv_avatar);
        mTvNickname = (TextView) findViewById(R.id.tv_nickname);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvResultAnalysis = (TextView) findViewById(R.id.tv_result_analysis);
        mBpValue = (BPValueView) findViewById(R.id.bp_value);
        mBpCv = (BPChartView) findViewById(R.id.bp_cv);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
