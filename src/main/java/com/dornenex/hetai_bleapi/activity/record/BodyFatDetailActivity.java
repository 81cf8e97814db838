/*
 * Shows one body-fat measurement, optionally compared with an earlier one. doOnCreate parses the
 * "record" JSON extra and, when "record_l" is present and non-empty, a previous record. It then
 * calls resetNotebook, which fills the date, time, weight, weight state and change-since-last
 * line, and hands the current member's height, sex and age plus the weight to the DetailAdapter.
 * resetNotebook uses the views and noteBookAdapter created in initViews. The share button is made
 * visible only when a previous record exists, and opens BodyFatShareActivity.
 */
package com.dornenex.hetai_bleapi.activity.record;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.BaseActivity;
import com.dornenex.hetai_bleapi.activity.device.BodyFatShareActivity;
import com.dornenex.hetai_bleapi.adapter.DetailAdapter;
import com.dornenex.hetai_bleapi.network.entity.BodyFatRecord;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.utils.StateMatrixUtils;
import com.dornenex.hetai_bleapi.utils.SystemUtils;
import com.dornenex.hetai_bleapi.wigdet.CircleImageView;
import com.dornenex.hetai_bleapi.wigdet.NounPopupWindow;
import com.zennotec.services.JsonUtils;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BodyFatDetailActivity extends BaseActivity {
    private ImageView mIvBack;

    private RelativeLayout mRlSum;
    private TextView mTvTiemDate;
    private TextView mTvTimeTiem;
    private TextView mTvWeightNum;
    private TextView mTvWeightState;
    private TextView mTvCompared;
    private ListView mLvDetail;
    private TextView mTvMain;
    private CircleImageView mCivMain;
    private ImageView mIvInfo;
    private ImageView mIvShare;
    private RelativeLayout mRlRoot;

    private BodyFatRecord record;
    /**
     * Previous record used for the weight comparison and sharing; null when "record_l" is missing
     * or empty.
     */
    private BodyFatRecord recordL;
    /**
     * Seven values in a fixed row order: water, fat, bone mass, BMI, visceral fat, BMR, muscle.
     * This instance is passed to DetailAdapter at construction, so resetNotebook clears and
     * refills it instead of assigning a new list.
     */
    private List<Float> fileTypeList = new ArrayList<>();

    private DetailAdapter noteBookAdapter;

    private void resetNotebook(BodyFatRecord record, BodyFatRecord recordL) {
        fileTypeList.clear();
        fileTypeList.add(record.getWater_contentFloat());
        fileTypeList.add(record.getFatFloat());
        fileTypeList.add(record.getBone_massFloat());
        fileTypeList.add(record.getBmiFloat());
        fileTypeList.add(record.getVisceral_fatFloat());
        fileTypeList.add(record.getBmrFloat());
        fileTypeList.add(record.getMuscleFloat());

        // Both formats use the default locale and time zone; the date pattern includes literal
        // Chinese year, month and day markers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
        mTvTiemDate.setText(sdf.format(record.getTimeDate()));
        mTvTimeTiem.setText(stf.format(record.getTimeDate()));

        DecimalFormat df = new DecimalFormat("0.0");
        mTvWeightNum.setText(df.format(record.getWeightFloat()) + "kg");
        // Three thresholds come back as strings derived from the member's height and are parsed
        // with Double.valueOf below. weightStateMatrix classifies the record's weight against
        // them; a non-numeric weight string makes Float.valueOf throw NumberFormatException.
        String weightStr1 = StateMatrixUtils.GetItem1NumFst(RelativeMemberManager.getInstance().getCurrentMember()
                .getHeightInt());
        String weightStr2 = StateMatrixUtils.GetItem1NumSec(RelativeMemberManager.getInstance().getCurrentMember()
                .getHeightInt());
        String weightStr3 = StateMatrixUtils.GetItem1NumTrd(RelativeMemberManager.getInstance().getCurrentMember()
                .getHeightInt());
        mTvWeightState.setText(StateMatrixUtils.weightStateMatrix(Float.valueOf(record.getWeight()), Double.valueOf
                (weightStr1), Double.valueOf(weightStr2), Double.valueOf(weightStr3)));

        if (record != null && recordL != null) {
            mIvShare.setVisibility(View.VISIBLE);
            mTvCompared.setVisibility(View.VISIBLE);
            boolean add = false;
            // dis is previous minus current, so a negative value means weight went up. For
            // example, previous 60.5 and current 61.25 give -0.75, so add is true. The absolute
            // value rounds half-up to 0.8 and the text reads "增加0.8kg". Equal weights give 0 and
            // take the "减轻0.0kg" branch.
            float dis = recordL.getWeightFloat() - record.getWeightFloat();
            BigDecimal bd;
            if (dis < 0) {
                add = true;
            }
            // new BigDecimal(double) keeps the float's exact binary value, so whether a value
            // rounds up depends on how the float is stored.
            bd = new BigDecimal(Math.abs(dis));
            bd = bd.setScale(1,BigDecimal.ROUND_HALF_UP);
            if (add) {
                mTvCompared.setText("对比上次，增加" + Math.abs(bd.floatValue()) + "kg");
            } else {
                mTvCompared.setText("对比上次，减轻" + Math.abs(bd.floatValue()) + "kg");
            }
        } else {
            // INVISIBLE rather than GONE keeps the layout space, so the rest of the header does
            // not shift.
            mIvShare.setVisibility(View.INVISIBLE);
            mTvCompared.setVisibility(View.INVISIBLE);
        }

        // Only the current member's height, sex and age and the record's weight are handed over
        // here; the seven values reach the adapter through the shared fileTypeList.
        noteBookAdapter.setData(RelativeMemberManager.getInstance().getCurrentMember().getHeightInt(), RelativeMemberManager.getInstance()
                .getCurrentMember().getSexInt(), RelativeMemberManager.getInstance().getCurrentMember().getAgeInt());
        noteBookAdapter.setWeight(record.getWeightFloat());
        noteBookAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_body_fat_detail;
    }

    @Override
    protected void initViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvMain = (TextView) findViewById(R.id.tv_main);
        mCivMain = (CircleImageView) findViewById(R.id.civ_main);
        mTvTiemDate = (TextView) findViewById(R.id.tv_tiem_date);
        mTvTimeTiem = (TextView) findViewById(R.id.tv_time_tiem);
        mTvWeightNum = (TextView) findViewById(R.id.tv_weight_num);
        mTvWeightState = (TextView) findViewById(R.id.tv_weight_state);
        mRlSum = (RelativeLayout) findViewById(R.id.rl_sum);
        mTvCompared = (TextView) findViewById(R.id.tv_compared);
        mLvDetail = (ListView) findViewById(R.id.lv_detail);
        mIvInfo = (ImageView) findViewById(R.id.iv_info);
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mRlRoot = (RelativeLayout) findViewById(R.id.rl_root);

        List<Boolean> stateList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            stateList.add(false);
        }

        // The seven false flags match the seven values resetNotebook puts in fileTypeList, one per
        // row.
        noteBookAdapter = new DetailAdapter(this, fileTypeList, stateList, 175, 1, 25);
        mLvDetail.setAdapter(noteBookAdapter);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                noteBookAdapter.setIsShow(position);
                noteBookAdapter.notifyDataSetChanged();

                // A click on the last row moves the selection toward the end of the list. A click
                // on either of the last two visible rows smooth-scrolls one row further, so the
                // re-rendered row is brought into view.
                if (position == noteBookAdapter.getCount() - 1) {      //最后一个item
                    mLvDetail.setSelection(mLvDetail.getBottom());
                } else if (position == mLvDetail.getLastVisiblePosition() || position == mLvDetail
                        .getLastVisiblePosition() - 1) {
                    mLvDetail.smoothScrollToPosition(position + 1);
                }

            }
        });

        mLvDetail.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs only once: the listener removes itself on the first pre-draw, then caps the
                // list at 315dp. Returning true lets that frame draw.
                mLvDetail.getViewTreeObserver().removeOnPreDrawListener(this);
                if (mLvDetail.getHeight() > SystemUtils.dip2px(getBaseContext(), 315)) {
                    ViewGroup.LayoutParams params = mLvDetail.getLayoutParams();
                    params.height = SystemUtils.dip2px(getBaseContext(), 315);
                    mLvDetail.setLayoutParams(params);
                }
                return true;
            }
        });

        mIvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NounPopupWindow npw = new NounPopupWindow(BodyFatDetailActivity.this);
                npw.show();
            }
        });

        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BodyFatDetailActivity.this, BodyFatShareActivity.class);
                // Reached only while the button is visible, which resetNotebook allows only when
                // recordL is non-null.
                intent.putExtra("last_weight", recordL.getWeightFloat());
                intent.putExtra("record", JsonUtils.objectToJson(record));
                startActivity(intent);
            }
        });

        RelativeMemberEntity me = RelativeMemberManager.getInstance().getCurrentMember();
        // Sex "1" selects the man default image for both placeholder and error; any other value
        // selects the woman image.
        Picasso.with(getBaseContext()).load(me.getAvatar()).error(me.getSex().equals("1") ? R.drawable.ic_def_man:R
                .drawable.ic_def_woman).placeholder(me.getSex().equals("1") ? R.drawable
                .ic_def_man:R.drawable.ic_def_woman).into(mCivMain);

        mTvMain.setText(me.getName());
    }

    @Override
    protected void doOnCreate() {
        Intent intent = getIntent();
        String recordStr = intent.getStringExtra("record");
        String recordLStr = intent.getStringExtra("record_l");
        record = JsonUtils.jsonToBean(recordStr, BodyFatRecord.class);
        recordL = null;
        if (recordLStr != null && !recordLStr.equals("")) {
            recordL = JsonUtils.jsonToBean(recordLStr, BodyFatRecord.class);
        }
        // The records are shown before super.doOnCreate runs.
        resetNotebook(record, recordL);
        super.doOnCreate();
    }
}
