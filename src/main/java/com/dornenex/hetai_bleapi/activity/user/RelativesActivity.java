/*
 * Lists the user's relatives and lets the user add, edit or delete them. onResume calls resetData,
 * which fetches the list through HeathMethods, stores it in RelativeMemberManager and refills
 * members, the list the adapter draws, so returning from RelativeEditActivity shows fresh data. A
 * tap opens RelativeEditActivity in edit mode for that row, and the add icon opens it without
 * extras. A long press opens a LongPressDialog next to the row. The dialog calls back into
 * operation, which deletes the long-pressed member on the server and then reloads.
 */
package com.dornenex.hetai_bleapi.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.BaseActivity;
import com.dornenex.hetai_bleapi.adapter.abslistview.CommonAdapter;
import com.dornenex.hetai_bleapi.adapter.abslistview.ViewHolder;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.wigdet.LongPressDialog;
import com.zennotec.usercenter.sdk.tools.AppToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * relatives activity
 */
public class RelativesActivity extends BaseActivity implements LongPressDialog.IOnClickListener {
    private ImageView mIvBack;
    private ImageView mIvAdd;
    private ListView mLvRelatives;

    /**
     * The adapter holds this same list object, so it is refilled in place with clear and addAll
     * and never replaced.
     */
    private List<RelativeMemberEntity> members = new ArrayList<>();
    private CommonAdapter<RelativeMemberEntity> adapter;
    private LongPressDialog mLongPressDialog;
    /**
     * Row index saved by the last long press and read by operation to pick the member to delete.
     */
    private int mPosition;

    /**
     * reset relatives data
     */
    private void resetData() {
        HeathMethods.getInstance().getRelatives(new BaseSubscriber<List<RelativeMemberEntity>>() {
            @Override
            public void onNext(List<RelativeMemberEntity> relativeMembers) {
                RelativeMemberManager.getInstance().setRelatives(relativeMembers);
                members.clear();
                // The rows shown are what RelativeMemberManager returns after setRelatives, not
                // the raw server list.
                members.addAll(RelativeMemberManager.getInstance().getRelatives());
                adapter.notifyDataSetChanged();
                // Only a count of exactly 4 hides the add icon; any other count shows it.
                if (members.size() == 4) {
                    mIvAdd.setVisibility(View.GONE);
                } else {
                    mIvAdd.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_relatives;
    }

    @Override
    protected void initViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvAdd = (ImageView) findViewById(R.id.iv_add);
        mLvRelatives = (ListView) findViewById(R.id.lv_relatives);

        adapter = new CommonAdapter<RelativeMemberEntity>(RelativesActivity.this, members, R.layout.item_relative) {
            @Override
            public void convert(ViewHolder helper, RelativeMemberEntity item, int position) {
                helper.setText(R.id.name, item.getName());
                int resId;
                // A sex value of "1" picks the male default picture and any other value picks the
                // female one; loadImage gets it along with the avatar.
                if (item.getSex().equals("1")) {
                    resId = R.drawable.ic_def_man;
                } else {
                    resId = R.drawable.ic_def_woman;
                }
                helper.loadImage(R.id.avatar, item.getAvatar(), resId);
            }
        };
        mLvRelatives.setAdapter(adapter);
        mLvRelatives.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getBaseContext(), RelativeEditActivity.class);
                intent.putExtra("isEdit", true);
                // The edit screen receives the id of the tapped row's member under editId, with
                // isEdit set to true.
                intent.putExtra("editId", members.get(position).getId());
                startActivity(intent);
            }
        });
        mLvRelatives.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                mPosition = position;
                mLongPressDialog = new LongPressDialog(RelativesActivity.this, R.style.LongPressDialogStyle);
                int[] location = new int[2];
                view.getLocationOnScreen(location);

                DisplayMetrics metrics = new DisplayMetrics();
                Display display = getWindowManager().getDefaultDisplay();
                display.getMetrics(metrics);
                int heightPixels = display.getHeight();

                WindowManager.LayoutParams attributes = mLongPressDialog.getWindow().getAttributes();
                attributes.gravity = Gravity.BOTTOM;
                // With bottom gravity, y is the gap between the dialog's bottom edge and the
                // screen's bottom. Example: a screen height of 1920, a row top at 800 and a row
                // height of 100 give y = 1920 - 800 - 150 = 970. The dialog then ends 950 pixels
                // from the top, half a row below the row's bottom edge.
                attributes.y = heightPixels - location[1] - (int) (1.5 * view.getHeight());
                mLongPressDialog.getWindow().setAttributes(attributes);
                mLongPressDialog.setCanceledOnTouchOutside(true);
                mLongPressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog, including by a touch outside it, sets the pressed
                        // row's background to white.
                        view.setBackgroundColor(getResources().getColor(android.R.color.white));
                    }
                });
                mLongPressDialog.show();
                return true;
            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RelativesActivity.this, RelativeEditActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetData();
    }

    @Override
    public void operation() {
        // Acts only while the dialog is showing, then closes it before anything else.
        if (mLongPressDialog != null && mLongPressDialog.isShowing()) {
            mLongPressDialog.dismiss();

            // At least one member must stay: with one or none left, a toast refuses the delete.
            if (members.size() > 1) {
                final String id = members.get(mPosition).getId();
                HeathMethods.getInstance().deleteRelative(new BaseSubscriber<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        AppToast.showToast("家庭成员删除成功");
                        // The member deleted on the server is the one taken when the delete was
                        // confirmed, whatever the list shows by now.
                        RelativeMemberManager.getInstance().deleteRelative(id);
                        // After the local cache drops the member, the list is fetched again from
                        // the server.
                        resetData();
                    }
                }, id);
            } else {
                AppToast.showToast("家庭成员不能少于1人");
            }
        }
    }
}
