/*
 * Lists the current member's blood pressure records page by page and lets the user select and
 * delete them. resetUI clears the shared list mData and starts again from page one;
 * pull-to-refresh calls it, and the load-more gesture calls loadData for the next page until the
 * pagination headers show that the last page has arrived. In edit mode each record carries its own
 * delete flag, and the adapter reports flag changes so the select-all box stays in step. Deleting
 * sends the flagged ids and then reloads. Tapping a record opens the detail screen with that
 * record.
 */
package com.dornenex.hetai_bleapi.activity.record;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.BaseActivity;
import com.dornenex.hetai_bleapi.adapter.BloodPressureRecordHistoryAdapter;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.wigdet.RefreshLayout;
import com.dornenex.hetai_bleapi.wigdet.user.NormalDialog;
import com.zennotec.usercenter.sdk.UserCenterSDK;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class BloodPressureHistoryActivity extends BaseActivity {
    private ImageView mIvBack;
    private LinearLayout mLlDelete;
    private View mVDeleteLine;
    private CheckBox mCbAll;
    private Button mBtnDelete;
    private RefreshLayout mRlSwipe;
    private ListView mLvHistory;
    private TextView mTvEdit;

    private View footView;

    /**
     * True while more pages may remain; resetUI sets it, and loadData clears it once the current
     * page equals the page count.
     */
    private boolean loadOthers = false;
    /**
     * Last page index requested; loadData increments it before each request, so the first page
     * fetched is 1, and a failed request steps it back.
     */
    private int currentIndex = 0;
    /**
     * Tracks whether every record is flagged for deletion; tryAllCheck flips it and checkAllCheck
     * recomputes it.
     */
    private boolean isAll = false;

    /**
     * Backing list shared with the adapter, so changes made here appear on screen only after
     * notifyDataSetChanged.
     */
    private List<BloodPressureRecord> mData;
    private BloodPressureRecordHistoryAdapter adapter;

    @Override
    protected void doOnCreate() {
        resetUI();
    }
    private void checkAllCheck() {
        // The scan runs in the completion callback, which is queued to the Android main thread, so
        // the checkbox is only touched on the UI thread.
        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
            @Override
            public void call() {
                // The local flag shadows the field. One unflagged record unchecks the box and
                // stops the scan. With an empty list nothing unflagged is found, so the box ends
                // up checked.
                boolean isAll = true;
                for (BloodPressureRecord record : mData) {
                    if (!record.isNeedDelete()) {
                        mCbAll.setChecked(false);
                        BloodPressureHistoryActivity.this.isAll = false;
                        isAll = false;
                        break;
                    }
                }
                if (isAll) {
                    BloodPressureHistoryActivity.this.isAll = true;
                    mCbAll.setChecked(true);
                }
            }
        }).subscribe();
    }

    /**
     * Does nothing when logged out. Gathers the ids of every flagged record; with none flagged it
     * only toggles edit mode, otherwise it asks for confirmation first.
     */
    private void delete() {
        if (UserCenterSDK.isLogin()) {
            final List<String> ids = new ArrayList<>();
            for (BloodPressureRecord record : mData) {
                if (record.isNeedDelete()) {
                    ids.add(record.getId());
                }
            }
            if (ids.size() > 0) {
                final NormalDialog dialog = new NormalDialog(this);
                dialog.setTitle(getResources().getString(R.string.lb_delete_record));
                dialog.setContent(getResources().getString(R.string.lb_delete_record_msg));
                dialog.setLeftStr(getResources().getString(R.string.msg_cancel));
                dialog.setRightStr(getResources().getString(R.string.lb_delete));
                dialog.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // On success the list is reloaded from page one and switchEdit toggles
                        // edit mode once more.
                        HeathMethods.getInstance().deleteBPRecords(new BaseSubscriber<ResponseBody>() {
                            @Override
                            public void onNext(ResponseBody responseBody) {
                                resetUI();
                                switchEdit();
                            }
                        }, RelativeMemberManager.getInstance().getCurrentMemberId(), ids);
                    }
                });
                dialog.show();
            } else {
                switchEdit();
            }
        }
    }

    /**
     * Requests page currentIndex + 1 for the current member. When loadOthers is false, no request
     * is made and only the load-more indicator is stopped.
     */
    private void loadData() {
        if (UserCenterSDK.isLogin()) {
            if (loadOthers) {
                currentIndex++;
                HeathMethods.getInstance().getBPRecords(new BaseSubscriber<Response<List<BloodPressureRecord>>>() {
                    @Override
                    public void onNext(Response<List<BloodPressureRecord>> listResponse) {
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }
                        // an error page has no pagination headers and no list: report it as a failed request
                        if (!listResponse.isSuccessful()) {
                            onError(new HttpException(listResponse));
                            return;
                        }
                        Headers headers = listResponse.headers();
                        List<BloodPressureRecord> list = listResponse.body();
                        // Both headers are compared as strings; when they match, this was the last
                        // page and later load gestures stop requesting. For example, page count
                        // "3" and current page "3" clear loadOthers.
                        if (headers.get("X-Pagination-Page-Count").equals(headers.get("X-Pagination-Current-Page"))) {
                            loadOthers = false;
                        }
                        // Pages are appended, so the list holds every page loaded since the last
                        // reset.
                        mData.addAll(list);
                        adapter.notifyDataSetChanged();
                        checkAllCheck();
                        mRlSwipe.setRefreshing(false);
                        mRlSwipe.setLoading(false);

                        // The edit button is hidden while there is nothing to edit.
                        if (mData.size() == 0) {
                            mTvEdit.setVisibility(View.GONE);
                        } else {
                            mTvEdit.setVisibility(View.VISIBLE);
                        }
                    }

                    // Called for network failures and, through onNext, for unsuccessful responses;
                    // either way the increment is undone. For example, a failed page 2 leaves
                    // currentIndex at 1, so the next load asks for page 2 again.
                    @Override
                    public void onError(Throwable t) {
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }
                        // the failed page is asked for again by the next load
                        currentIndex--;
                        mRlSwipe.setRefreshing(false);
                        mRlSwipe.setLoading(false);
                        super.onError(t);
                    }
                }, RelativeMemberManager.getInstance().getCurrentMemberId(), currentIndex);
            } else {
                mRlSwipe.setLoading(false);
            }
        }
    }

    /**
     * Clears the list, restarts paging at index 0 so the next request is page 1, shows the waiting
     * dialog and loads; either callback of the request dismisses the dialog.
     */
    private void resetUI() {
        loadOthers = true;
        mData.clear();
        adapter.notifyDataSetChanged();
        currentIndex = 0;
        waitingDialog.show();
        loadData();
    }

    /**
     * Toggles edit mode in the adapter, shows or hides the delete bar and its divider to match,
     * and swaps the label of the edit button.
     */
    private void switchEdit() {
        adapter.setEdit(!adapter.isEdit());
        if (adapter.isEdit()) {
            mLlDelete.setVisibility(View.VISIBLE);
            mVDeleteLine.setVisibility(View.VISIBLE);
            mTvEdit.setText(R.string.lb_cancel_edit);
        } else {
            mLlDelete.setVisibility(View.GONE);
            mVDeleteLine.setVisibility(View.GONE);
            mTvEdit.setText(R.string.lb_edit);
        }
    }

    /**
     * Flips the select-all field, writes it to every record's delete flag and then redraws the
     * rows.
     */
    private void tryAllCheck() {
        isAll = !isAll;
        for (BloodPressureRecord record : mData) {
            record.setNeedDelete(isAll);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_record_history;
    }

    @Override
    protected void initVariables() {
        mData = new ArrayList<>();
        adapter = new BloodPressureRecordHistoryAdapter(BloodPressureHistoryActivity.this, mData);
    }

    @Override
    protected void initViews() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mLlDelete = (LinearLayout) findViewById(R.id.ll_delete);
        mVDeleteLine = findViewById(R.id.v_delete_line);
        mCbAll = (CheckBox) findViewById(R.id.cb_all);
        mBtnDelete = (Button) findViewById(R.id.btn_delete);
        mTvEdit = (TextView) findViewById(R.id.tv_edit);

        mRlSwipe = (RefreshLayout) findViewById(R.id.rl_swipe);
        mLvHistory = (ListView) findViewById(R.id.lv_history);

        mRlSwipe.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        mRlSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetUI();
            }
        });
        mRlSwipe.setListView(mLvHistory);
        mRlSwipe.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                loadData();
            }
        });
        // The footer adds one list position after the records; the item click handler below skips
        // that position because it has no record behind it.
        footView = LayoutInflater.from(BloodPressureHistoryActivity.this).inflate(R.layout.footview, null);
        mLvHistory.addFooterView(footView);
        mLvHistory.setAdapter(adapter);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchEdit();
            }
        });
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        mCbAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryAllCheck();
            }
        });
        mLvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer view has no record behind it
                if (position >= mData.size()) {
                    return;
                }
                Intent intent = new Intent(getBaseContext(), BloodPressureDetailActivity.class);
                // The record is passed as a Parcelable under "record", the key the detail screen
                // reads in its initVariables.
                intent.putExtra("record", mData.get(position));
                startActivity(intent);
            }
        });

        // Edit mode starts off, so the delete bar stays hidden until switchEdit shows it.
        mLlDelete.setVisibility(View.GONE);
        mVDeleteLine.setVisibility(View.GONE);

        // Each time a row's delete flag changes, the state of the select-all box is recomputed.
        adapter.setListener(new BloodPressureRecordHistoryAdapter.OnItemDeleteChanged() {
            @Override
            public void changed() {
                checkAllCheck();
            }
        });
    }
}
