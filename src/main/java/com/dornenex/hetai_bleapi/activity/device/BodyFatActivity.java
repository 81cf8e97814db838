/*
 * Runs the body-fat scale screen for the current family member. It shows that member's latest
 * record: weight with its state text, seven body measures in a list, and the weight change against
 * an earlier record. It also lets the user switch to another member through an animated row of
 * avatars. doOnCreate builds the header, shows a zero state and loads the current member; that
 * pushes the member's data to BodyFatDevice and fetches records from the server. Readings that
 * arrive from the scale go through receivedListener into resetNotebook. A confirm dialog then
 * uploads the latest reading and reloads the list. Device and Bluetooth listeners are attached in
 * onResume and removed in onDestroy.
 */
package com.dornenex.hetai_bleapi.activity.device;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.HealthApplication;
import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.BaseActivity;
import com.dornenex.hetai_bleapi.adapter.DetailAdapter;
import com.dornenex.hetai_bleapi.device.BodyFatDevice;
import com.dornenex.hetai_bleapi.device.Device;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.dornenex.hetai_bleapi.network.entity.BodyFatRecord;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.utils.StateMatrixUtils;
import com.dornenex.hetai_bleapi.utils.SystemUtils;
import com.dornenex.hetai_bleapi.wigdet.CircleImageView;
import com.dornenex.hetai_bleapi.wigdet.NounPopupWindow;
import com.dornenex.hetai_bleapi.wigdet.user.NormalDialog;
import com.zennotec.usercenter.sdk.tools.JsonUtils;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Shares the temp records, otherMembers and isOpen between the device callbacks, the network
 * callbacks and the header animation, all of which update views on the main thread.
 */
public class BodyFatActivity extends BaseActivity {

    private View root;

    private ImageView ivOpen;
    private CircleImageView civAvatar1;
    private CircleImageView civAvatar2;
    private CircleImageView civAvatar3;
    private CircleImageView civMain;

    private TextView tvName1;
    private TextView tvName2;
    private TextView tvName3;
    private TextView tvMain;

    private ListView mLvDetail;
    private ImageView mIvBack;
    private ImageView mIvBle;

    private TextView mTvWeightNum;
    private TextView mTvWeightState;
    private TextView mTvCompared;

    private ImageView mIvInfo;
    private ImageView mIvShare;

    private DetailAdapter noteBookAdapter;


    /**
     * True while the avatar row is expanded; changeOpen flips it right after starting an
     * animation, and avatar taps are ignored while it is false.
     */
    private boolean isOpen = false;

    /**
     * Relatives other than the current member, rebuilt by resetHeader; entry i is shown in avatar
     * slot i + 1, and selectUser indexes it by slot.
     */
    private List<RelativeMemberEntity> otherMembers = new ArrayList<>();
    /**
     * The list instance handed to DetailAdapter; resetNotebook clears and refills it with exactly
     * seven values and then notifies the adapter.
     */
    private List<Float> fileTypeList = new ArrayList<>();

    /**
     * Weight of the comparison record, set only when resetNotebook has both records, and sent to
     * the share screen; a later call without a comparison leaves the old value.
     */
    private float lastWeight = 0;
    private NormalDialog dialog;

    /**
     * tempReceivedRecord is the newest scale reading and is what the upload button sends;
     * tempLastDateRecord is the first fetched record not from today, used as the comparison for
     * scale readings; tempLastRecord is the record on screen, sent to the share screen as JSON.
     */
    private BodyFatRecord tempReceivedRecord, tempLastDateRecord, tempLastRecord;

    /**
     * On a disconnect, setConnectStatus also starts a new connection attempt.
     */
    private Device.OnDeviceStateChangedListener listener = new Device.OnDeviceStateChangedListener() {
        @Override
        public void onConnectStateChanged(boolean isConnected) {
            setConnectStatus(isConnected);
        }
    };

    private BodyFatDevice.OnRecordReceived receivedListener = new BodyFatDevice.OnRecordReceived() {
        @Override
        public void onReceived(final BodyFatRecord record) {
            // The empty observable only completes, and observeOn delivers that completion on the
            // Android main thread, which the view updates below need.
            Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                @Override
                public void call() {
                    // Stamps the reading with the current time in whole seconds, e.g. 12,345 ms
                    // gives 12.
                    record.setUpdated_at(System.currentTimeMillis() / 1000);
                    tempReceivedRecord = record;
                    // Compares the reading with the last record from an earlier day, not with the
                    // newest server record. If reloadRecords found none, last is null and the
                    // comparison and share button are hidden.
                    resetNotebook(record, tempLastDateRecord);
                    // Repeated readings do not stack dialogs; tempReceivedRecord is overwritten
                    // each time, so the upload always sends the newest reading.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }).subscribe();
        }
    };

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields ERROR, which matches neither branch below, so nothing
                // happens.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Only these two states act: turning on starts a connection attempt and turning
                // off stops the search; every other state is just logged.
                if (state == BluetoothAdapter.STATE_ON) {
                    //开启
                    tryConnectDevice();
                } else if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    //关闭
                    HealthApplication.bluetoothService.stopSearch();
                }
                Log.d("BodyFatActivity", "蓝牙状态改变");
            }
        }
    };


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_body_fate;
    }

    @Override
    protected void initViews() {
        root = findViewById(R.id.rl_root);
        ivOpen = findViewById(R.id.iv_open);

        civAvatar1 = findViewById(R.id.civ_avatar_1);
        civAvatar2 = findViewById(R.id.civ_avatar_2);
        civAvatar3 = findViewById(R.id.civ_avatar_3);
        civMain = findViewById(R.id.civ_main);

        tvName1 = findViewById(R.id.tv_name_1);
        tvName2 = findViewById(R.id.tv_name_2);
        tvName3 = findViewById(R.id.tv_name_3);
        tvMain = findViewById(R.id.tv_main);

        mLvDetail = findViewById(R.id.lv_detail);
        mIvBack = findViewById(R.id.iv_back);
        mIvBle = findViewById(R.id.iv_ble);

        mTvWeightNum = findViewById(R.id.tv_weight_num);
        mTvWeightState = findViewById(R.id.tv_weight_state);
        mTvCompared = findViewById(R.id.tv_compared);

        mIvInfo = findViewById(R.id.iv_info);
        mIvShare = findViewById(R.id.iv_share);

        // One flag per measure, matching the seven values resetNotebook always puts in
        // fileTypeList.
        List<Boolean> status = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            status.add(false);
        }
        noteBookAdapter = new DetailAdapter(this, fileTypeList, status, 175, 1, 25);
        mLvDetail.setAdapter(noteBookAdapter);

        // On EMUI5 the toggle uses a pre-rotated drawable and changeOpen swaps drawables when an
        // animation ends. Elsewhere it is mirrored with rotationY 180, which changeOpen animates
        // between 180 and 0.
        if (SystemUtils.isEMUI5()) {
            ivOpen.setImageResource(R.drawable.ic_back_ro);
        } else {
            ivOpen.setRotationY(180);
        }

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOpen();
            }
        });

        civAvatar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on a collapsed row do nothing; the index passed is the slot number minus
                // one.
                if (isOpen)
                    selectUser(0);
            }
        });
        civAvatar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOpen)
                    selectUser(1);
            }
        });
        civAvatar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOpen)
                    selectUser(2);
            }
        });

        mLvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row in the adapter and redraws the list.
                noteBookAdapter.setIsShow(position);
                noteBookAdapter.notifyDataSetChanged();
                // Tapping the last row jumps to the bottom. Tapping the last or second-to-last
                // visible row scrolls one row further, so the row below comes into view.
                if (position == noteBookAdapter.getCount() - 1) {
                    mLvDetail.setSelection(mLvDetail.getBottom());//滑到底部
                } else if (position == mLvDetail.getLastVisiblePosition()
                        || position == mLvDetail.getLastVisiblePosition() - 1) {
                    mLvDetail.smoothScrollToPosition(position + 1);
                }
            }
        });
        mLvDetail.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed on its first call, so the cap below runs once, at the first draw when
                // the list height is known.
                mLvDetail.getViewTreeObserver().removeOnPreDrawListener(this);
                // Caps the list at 315 dp; a shorter list keeps its own height.
                if (mLvDetail.getHeight() > SystemUtils.dip2px(getBaseContext(), 315)) {
                    ViewGroup.LayoutParams layoutParams = mLvDetail.getLayoutParams();
                    layoutParams.height = SystemUtils.dip2px(getBaseContext(), 315);
                    mLvDetail.setLayoutParams(layoutParams);
                }
                return true;
            }
        });

        mIvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new NounPopupWindow(BodyFatActivity.this).show();
            }
        });

        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BodyFatActivity.this, BodyFatShareActivity.class);
                // The share screen gets the comparison weight and the shown record; the share
                // button is visible only when resetNotebook had both records.
                intent.putExtra("last_weight", lastWeight);
                intent.putExtra("record", JsonUtils.objectToJson(tempLastRecord));
                startActivity(intent);
            }
        });

        // Built once and reused for every scale reading. Cancel only closes it and
        // tempReceivedRecord is kept; upload sends that record for the current member and reloads
        // the list on success.
        dialog = new NormalDialog(this, "记录同步", "当前收到体脂称上报记录，是否上传", "取消", "上传");
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                waitingDialog.setMessage("上传记录中");
                waitingDialog.show();
                HeathMethods.getInstance().addBodyFatRecords(new BaseSubscriber<BodyFatRecord>() {
                    @Override
                    public void onError(Throwable e) {
                        // The waiting dialog is closed before the base subscriber handles the
                        // error, so a failed upload does not leave it on screen.
                        waitingDialog.dismiss();
                        super.onError(e);
                    }

                    @Override
                    public void onNext(BodyFatRecord record) {
                        waitingDialog.dismiss();
                        reloadRecords();
                    }
                }, RelativeMemberManager.getInstance().getCurrentMemberId(), tempReceivedRecord);
            }
        });
    }

    @Override
    protected void doOnCreate() {
        // Order matters: the zero state is drawn first and replaced when resetCurrentUser's reload
        // returns.
        super.doOnCreate();
        resetHeader();
        resetNotebook(null, null);
        resetCurrentUser();
        // Paired with setInBodyFatActivity(false) in onDestroy.
        HealthApplication.deviceService.setInBodyFatActivity(true);
        if (BodyFatDevice.getInstance().isConnect()) {
            setConnectStatus(true);
        } else {
            // setConnectStatus(false) already tries to connect, which does nothing while Bluetooth
            // is off, so tryOpenBluetooth follows; once Bluetooth opens, doOnBluetoothOpened tries
            // again.
            setConnectStatus(false);
            tryOpenBluetooth();
        }
    }

    @Override
    protected void onResume() {
        // Registered on every resume, unregistered only in onDestroy.
        BodyFatDevice.getInstance().addStateChangedListener(listener);
        BodyFatDevice.getInstance().setListener(receivedListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, filter);
        super.onResume();
    }

    @Override
    protected void doOnBluetoothOpened() {
        // Called once Bluetooth has been turned on.
        tryConnectDevice();
    }

    @Override
    protected void onDestroy() {
        // Detaches both device listeners and stops the search before the activity goes away, so
        // callbacks no longer reach its views.
        BodyFatDevice.getInstance().removeStateChangedListener(listener);
        BodyFatDevice.getInstance().unbindListener();
        HealthApplication.deviceService.stopSearch();
        HealthApplication.deviceService.setInBodyFatActivity(false);
        unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }

    private void resetCurrentUser() {
        RelativeMemberEntity member = RelativeMemberManager.getInstance().getCurrentMember();
        // Both expressions pick the man drawable when sex is "1" and the woman drawable otherwise;
        // the error one is just written negated.
        Picasso.with(getBaseContext()).load(member.getAvatar()).error(!member.getSex().equals("1") ? R.drawable.ic_def_woman : R.drawable.ic_def_man)
                .placeholder(member.getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman).into(civMain);
        tvMain.setText(member.getName());
        // Gives the scale the member's height, sex, catalog and age before records are loaded.
        BodyFatDevice.getInstance().setUserInfo(member.getHeightInt(), member.getSexInt(), member.getCatalogInt(), member.getAgeInt());
        reloadRecords();
    }

    private void reloadRecords() {
        waitingDialog.setMessage("");
        waitingDialog.show();
        // Fetches records for the current member with arguments 1 and 10. On error or an empty
        // list the zero state is shown.
        HeathMethods.getInstance().getBodyFatRecords(new BaseSubscriber<Response<List<BodyFatRecord>>>() {
            @Override
            public void onError(Throwable e) {
                waitingDialog.dismiss();
                resetNotebook(null, null);
                super.onError(e);
            }

            @Override
            public void onNext(Response<List<BodyFatRecord>> response) {
                waitingDialog.dismiss();
                // Record 0 is shown and record 1, when present, is its comparison; with one record
                // the comparison is hidden.
                if (response.body().size() == 0) {
                    //没有数据
                    resetNotebook(null, null);
                } else if (response.body().size() == 1) {
                    resetNotebook(response.body().get(0), null);
                } else {
                    resetNotebook(response.body().get(0), response.body().get(1));
                }
                // 找出第一条不是今天的记录
                tempLastDateRecord = null;
                // Dates are compared as yyyy-MM-dd strings in the default time zone. For records
                // from today 08:00, today 07:00 and yesterday, the third is picked; if every
                // record is from today the field stays null.
                SimpleDateFormat outSdf = new SimpleDateFormat("yyyy-MM-dd");
                String refDate = outSdf.format(new Date(System.currentTimeMillis()));
                for (BodyFatRecord item : response.body()) {
                    if (!outSdf.format(item.getTimeDate()).equals(refDate)) {
                        tempLastDateRecord = item;
                        break;
                    }
                }

            }
        }, RelativeMemberManager.getInstance().getCurrentMemberId(), 1, 10);
    }

    private void resetHeader() {
        // Rebuilt on every call, so it reflects the member chosen last.
        otherMembers.clear();
        // Every member except the current one goes into otherMembers, so slots 1 to 3 always show
        // the other members in the order the manager returns them.
        for (RelativeMemberEntity item : RelativeMemberManager.getInstance().getRelatives()) {
            // Ids are compared with equals, so only the entry with the current id is left out.
            if (!item.getId().equals(RelativeMemberManager.getInstance().getCurrentMemberId()))
                otherMembers.add(item);
        }

        ivOpen.setVisibility(View.VISIBLE);
        // 0.4 is the collapsed look; changeOpen animates alpha between 0.4 and 1.
        ivOpen.setAlpha(.4f);

        civAvatar1.setVisibility(View.VISIBLE);
        civAvatar2.setVisibility(View.VISIBLE);
        civAvatar3.setVisibility(View.VISIBLE);

        tvName1.setVisibility(View.VISIBLE);
        tvName2.setVisibility(View.VISIBLE);
        tvName3.setVisibility(View.VISIBLE);
        // Cases fall through on purpose: 0 others hides the toggle and all three slots, 1 hides
        // slots 2 and 3, 2 hides slot 3, and 3 or more keep all.
        switch (otherMembers.size()) {
            case 0:
                ivOpen.setVisibility(View.GONE);
                civAvatar1.setVisibility(View.GONE);
                tvName1.setVisibility(View.GONE);
            case 1:
                civAvatar2.setVisibility(View.GONE);
                tvName2.setVisibility(View.GONE);
            case 2:
                civAvatar3.setVisibility(View.GONE);
                tvName3.setVisibility(View.GONE);
            default:
                break;
        }
        // Falls through from the highest filled slot down, so with two others slots 2 and 1 are
        // filled. Names start transparent and appear only when changeOpen fades them in. Members
        // after the third get no slot.
        switch (Math.min(otherMembers.size(), 3)) {
            case 3:
                Picasso.with(getBaseContext()).load(otherMembers.get(2).getAvatar()).error(otherMembers.get(2).getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                        .placeholder(otherMembers.get(2).getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman).into(civAvatar3);
                tvName3.setText(otherMembers.get(2).getName());
                tvName3.setAlpha(0f);
            case 2:
                Picasso.with(getBaseContext()).load(otherMembers.get(1).getAvatar()).error(otherMembers.get(1).getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                        .placeholder(otherMembers.get(1).getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman).into(civAvatar2);
                tvName2.setText(otherMembers.get(1).getName());
                tvName2.setAlpha(0f);
            case 1:
                Picasso.with(getBaseContext()).load(otherMembers.get(0).getAvatar()).error(otherMembers.get(0).getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                        .placeholder(otherMembers.get(0).getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman).into(civAvatar1);
                tvName1.setText(otherMembers.get(0).getName());
                tvName1.setAlpha(0f);
            default:
                break;
        }
    }

    /**
     * Shows record and, when both records are present, its weight change against last; a null
     * record shows seven zero values and "0.0kg", and a null last hides the share button and the
     * comparison text.
     */
    private void resetNotebook(BodyFatRecord record, BodyFatRecord last) {
        // Set even for null, so the share screen always receives the record on screen.
        tempLastRecord = record;

        if (record == null) {
            //没数据操作
            fileTypeList.clear();
            // Seven zeros keep the list the same length as the adapter's seven flags.
            fileTypeList.add(0f);
            fileTypeList.add(0f);
            fileTypeList.add(0f);
            fileTypeList.add(0f);
            fileTypeList.add(0f);
            fileTypeList.add(0f);
            fileTypeList.add(0f);
            mTvWeightNum.setText("0.0kg");
            mTvWeightState.setText("");
        } else {
            fileTypeList.clear();
            // Same seven slots as the zero case, in this fixed order.
            fileTypeList.add(record.getWater_contentFloat());
            fileTypeList.add(record.getFatFloat());
            fileTypeList.add(record.getBone_massFloat());
            fileTypeList.add(record.getBmiFloat());
            fileTypeList.add(record.getVisceral_fatFloat());
            fileTypeList.add(record.getBmrFloat());
            fileTypeList.add(record.getMuscleFloat());
            // One decimal place, e.g. a weight of 61.26 shows as "61.3kg".
            DecimalFormat df = new DecimalFormat("0.0");
            mTvWeightNum.setText(df.format(record.getWeightFloat()) + "kg");
            // Three height-based thresholds come back as strings and are parsed to doubles.
            // weightStateMatrix turns the weight and these into the state text. A non-numeric
            // string would make valueOf throw NumberFormatException.
            String first = StateMatrixUtils.GetItem1NumFst(RelativeMemberManager.getInstance().getCurrentMember().getHeightInt());
            String second = StateMatrixUtils.GetItem1NumSec(RelativeMemberManager.getInstance().getCurrentMember().getHeightInt());
            String third = StateMatrixUtils.GetItem1NumTrd(RelativeMemberManager.getInstance().getCurrentMember().getHeightInt());
            String res = StateMatrixUtils.weightStateMatrix(Float.valueOf(record.getWeight()),
                    Double.valueOf(first),
                    Double.valueOf(second),
                    Double.valueOf(third));
            mTvWeightState.setText(res);
        }
        if (record == null || last == null) {
            //1.没有数据
            //2.只有一条数据
            mIvShare.setVisibility(View.INVISIBLE);
            mTvCompared.setVisibility(View.INVISIBLE);
        } else {
            mIvShare.setVisibility(View.VISIBLE);
            mTvCompared.setVisibility(View.VISIBLE);
            // Weight change is only shown when both records exist.
            float diff = last.getWeightFloat() - record.getWeightFloat();
            boolean isAdd = diff < 0;
            // diff is last minus current, so a negative diff means the weight went up. Example:
            // 60.0 last and 61.26 now gives -1.26, shown as "增加1.3kg".
            lastWeight = last.getWeightFloat();
            // The sign lives only in isAdd and the magnitude is rounded half-up. Equal weights
            // give 0.0 and fall into the "减轻" branch, showing "减轻0.0kg".
            diff = new BigDecimal(Math.abs(diff)).setScale(1, RoundingMode.HALF_UP).floatValue();
            if (isAdd) {
                mTvCompared.setText("对比上次，" + "增加" + Math.abs(diff) + "kg");
            } else {
                mTvCompared.setText("对比上次，" + "减轻" + Math.abs(diff) + "kg");
            }
        }

        // Uses the current member's height, sex and age, and a weight of 50 when there is no
        // record.
        noteBookAdapter.setData(RelativeMemberManager.getInstance().getCurrentMember().getHeightInt(),
                RelativeMemberManager.getInstance().getCurrentMember().getSexInt(),
                RelativeMemberManager.getInstance().getCurrentMember().getAgeInt());
        if (record != null)
            noteBookAdapter.setWeight(record.getWeightFloat());
        else
            noteBookAdapter.setWeight(50);
        noteBookAdapter.notifyDataSetChanged();
    }

    private void changeOpen() {
        if (!isOpen) {
            // Opening slides slot n by 38.4 × n + 0.9 dp (39.3, 77.7, 116.1). The toggle moves by
            // 0.9 + 38.4 × others, e.g. 77.7 dp with two others, landing beside the last avatar.
            ObjectAnimator openShow = ObjectAnimator.ofFloat(ivOpen, "translationX", 0, SystemUtils.dip2px(getBaseContext(), .9f + 38.4f * otherMembers.size()));
            ObjectAnimator open1Show = ObjectAnimator.ofFloat(civAvatar1, "translationX", 0, SystemUtils.dip2px(getBaseContext(), 38.4f * 1 + .9f));
            ObjectAnimator open2Show = ObjectAnimator.ofFloat(civAvatar2, "translationX", 0, SystemUtils.dip2px(getBaseContext(), 38.4f * 2 + .9f));
            ObjectAnimator open3Show = ObjectAnimator.ofFloat(civAvatar3, "translationX", 0, SystemUtils.dip2px(getBaseContext(), 38.4f * 3 + .9f));

            ObjectAnimator rotation = ObjectAnimator.ofFloat(ivOpen, "rotationY", 180, 0);
            ObjectAnimator openAlpha = ObjectAnimator.ofFloat(ivOpen, "alpha", .4f, 1);
            ObjectAnimator name1_show = ObjectAnimator.ofFloat(tvName1, "translationX", 0, SystemUtils.dip2px(getBaseContext(), 38.4f * 1 + .9f));
            ObjectAnimator name2_show = ObjectAnimator.ofFloat(tvName2, "translationX", 0, SystemUtils.dip2px(getBaseContext(), 38.4f * 2 + .9f));
            ObjectAnimator name3_show = ObjectAnimator.ofFloat(tvName3, "translationX", 0, SystemUtils.dip2px(getBaseContext(), 38.4f * 3 + .9f));
            ObjectAnimator alpha_name1_show = ObjectAnimator.ofFloat(tvName1, "alpha", 0, 1);
            ObjectAnimator alpha_name2_show = ObjectAnimator.ofFloat(tvName2, "alpha", 0, 1);
            ObjectAnimator alpha_name3_show = ObjectAnimator.ofFloat(tvName3, "alpha", 0, 1);
            AnimatorSet set = new AnimatorSet();
            // EMUI5 gets no rotation; its toggle drawable is swapped on the main thread when the
            // animation ends.
            if (SystemUtils.isEMUI5()) {
                set.play(openShow)
                        .with(open1Show)
                        .with(open2Show)
                        .with(open3Show)
                        .with(openAlpha)
                        .with(name1_show)
                        .with(name2_show)
                        .with(name3_show)
                        .with(alpha_name1_show)
                        .with(alpha_name2_show)
                        .with(alpha_name3_show);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //动画回调
                        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                ivOpen.setImageResource(R.drawable.ic_back);
                            }
                        }).subscribe();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                set.play(openShow).
                        with(open1Show).
                        with(open2Show).
                        with(open3Show).
                        with(rotation).
                        with(openAlpha).
                        with(name1_show).
                        with(name2_show).
                        with(name3_show).
                        with(alpha_name1_show).
                        with(alpha_name2_show).
                        with(alpha_name3_show);
            }
            // All parts run together over 500 ms.
            set.setDuration(500);
            set.start();
        } else {
            // Closing plays the same distances in reverse, back to 0, and turns the toggle back to
            // 180 degrees and alpha 0.4.
            ObjectAnimator close = ObjectAnimator.ofFloat(ivOpen, "translationX", SystemUtils.dip2px(getBaseContext(), .9f + 38.4f * otherMembers.size()), 0);
            ObjectAnimator close1 = ObjectAnimator.ofFloat(civAvatar1, "translationX", SystemUtils.dip2px(getBaseContext(), 38.4f * 1 + .9f), 0);
            ObjectAnimator close2 = ObjectAnimator.ofFloat(civAvatar2, "translationX", SystemUtils.dip2px(getBaseContext(), 38.4f * 2 + .9f), 0);
            ObjectAnimator close3 = ObjectAnimator.ofFloat(civAvatar3, "translationX", SystemUtils.dip2px(getBaseContext(), 38.4f * 3 + .9f), 0);
            ObjectAnimator rotation = ObjectAnimator.ofFloat(ivOpen, "rotationY", 0, 180);
            ObjectAnimator closeAlpha = ObjectAnimator.ofFloat(ivOpen, "alpha", 1, .4f);
            ObjectAnimator name1_hide = ObjectAnimator.ofFloat(tvName1, "translationX", SystemUtils.dip2px(getBaseContext(), 38.4f * 1 + .9f), 0);
            ObjectAnimator name2_hide = ObjectAnimator.ofFloat(tvName2, "translationX", SystemUtils.dip2px(getBaseContext(), 38.4f * 2 + .9f), 0);
            ObjectAnimator name3_hide = ObjectAnimator.ofFloat(tvName3, "translationX", SystemUtils.dip2px(getBaseContext(), 38.4f * 3 + .9f), 0);
            ObjectAnimator alpha_name1_hide = ObjectAnimator.ofFloat(tvName1, "alpha", 1, 0);
            ObjectAnimator alpha_name2_hide = ObjectAnimator.ofFloat(tvName2, "alpha", 1, 0);
            ObjectAnimator alpha_name3_hide = ObjectAnimator.ofFloat(tvName3, "alpha", 1, 0);
            AnimatorSet set = new AnimatorSet();
            if (SystemUtils.isEMUI5()) {
                set.play(close)
                        .with(close1)
                        .with(close2)
                        .with(close3)
                        .with(closeAlpha)
                        .with(name1_hide)
                        .with(name2_hide)
                        .with(name3_hide)
                        .with(alpha_name1_hide)
                        .with(alpha_name2_hide)
                        .with(alpha_name3_hide);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //动画回调
                        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                ivOpen.setImageResource(R.drawable.ic_back_ro);
                            }
                        }).subscribe();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            } else {
                set.play(close)
                        .with(close1)
                        .with(close2)
                        .with(close3)
                        .with(rotation)
                        .with(closeAlpha)
                        .with(name1_hide)
                        .with(name2_hide)
                        .with(name3_hide)
                        .with(alpha_name1_hide)
                        .with(alpha_name2_hide)
                        .with(alpha_name3_hide);
            }
            set.setDuration(500);
            set.start();
        }
        // Flipped as soon as the animation starts, so a second tap during the 500 ms starts the
        // opposite animation at once.
        isOpen = !isOpen;
    }

    private void selectUser(int index) {
        // Collapses the row; callers only get here while it is open.
        changeOpen();
        // 550 ms lets the 500 ms collapse finish before resetHeader refills the slots. The delay
        // also means otherMembers still holds the old list when it is indexed below.
        Observable.timer(550, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                resetHeader();
            }
        });
        // index matches the avatar slot; the click handlers only call this while the row is
        // open.
        RelativeMemberManager.getInstance().setCurrentMemberId(otherMembers.get(index).getId());
        // The id is switched first, so the avatar, the device user info and the reloaded records
        // all belong to the new member.
        resetCurrentUser();
    }

    private void setConnectStatus(boolean isConnected) {
        // Invisible rather than gone, so the header layout does not shift.
        mIvBle.setVisibility(isConnected ? View.VISIBLE : View.INVISIBLE);
        if (!isConnected) tryConnectDevice();
    }

    public void tryConnectDevice() {
        // Does nothing while Bluetooth is off; the Bluetooth receiver and doOnBluetoothOpened call
        // it again once it is on.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                @Override
                public void call() {
                    // The hop to the main thread can land after the activity has begun to close,
                    // so the permission request is skipped then.
                    if (BodyFatActivity.this != null && !BodyFatActivity.this.isDestroyed() && !BodyFatActivity.this.isFinishing()) {
                        new RxPermissions(BodyFatActivity.this)
                                .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean granted) {
                                        // The search starts only if coarse location is granted; a
                                        // denial leaves the device unconnected without a retry
                                        // from here.
                                        if (granted) {
                                            HealthApplication.deviceService.startSearch(2);
                                        }
                                    }
                                });
                    }
                }
            }).subscribe();

        }
    }
}
