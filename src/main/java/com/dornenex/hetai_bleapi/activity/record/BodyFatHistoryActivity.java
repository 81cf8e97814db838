/*
 * Shows the current member's body-fat records as a paged list with multi-select deletion. resetUI
 * empties the list, sets paging back to the start and calls loadData. loadData fetches pages of 10
 * and appends them while loadOthers says more pages remain; pull-to-refresh restarts the list, and
 * scrolling to the end loads the next page. switchEdit toggles edit mode and the delete bar. The
 * select-all checkbox and the per-record marks are kept in step by tryAllCheck, checkAllCheck and
 * the adapter's change listener. delete confirms with a dialog, sends the marked ids, then reloads
 * and leaves edit mode. Tapping a row opens BodyFatDetailActivity with that record and the one
 * after it as the comparison record.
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
import com.dornenex.hetai_bleapi.adapter.BodyFatRecordHistoryAdapter;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.dornenex.hetai_bleapi.network.entity.BodyFatRecord;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.wigdet.RefreshLayout;
import com.dornenex.hetai_bleapi.wigdet.user.NormalDialog;
import com.zennotec.usercenter.sdk.UserCenterSDK;
import com.zennotec.usercenter.sdk.tools.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class BodyFatHistoryActivity extends BaseActivity {
    private ImageView mIvBack;
    private BodyFatRecordHistoryAdapter adapter;
    private ListView mLvHistory;
    private TextView mTvEdit;
    /**
     * True while more pages may remain. resetUI sets it and loadData clears it once the last page
     * arrives; while false, loading more only stops the indicator.
     */
    private boolean loadOthers = false;
    /**
     * Last page number requested. It is incremented before each request, so after resetUI sets 0
     * the first request asks for page 1. onError undoes the increment.
     */
    private int currentIndex = 0;
    private List<BodyFatRecord> mData;
    private RefreshLayout mRlSwipe;
    private View footView;

    private LinearLayout mLlDelete;
    private View mVDeleteLine;
    private CheckBox mCbAll;
    private Button mBtnDelete;
    /**
     * Mirrors the select-all checkbox. tryAllCheck flips it, so it must match the checkbox for a
     * click to do the right thing, and checkAllCheck keeps the two in step.
     */
    private boolean isAll = false;

    /**
     * The empty Observable completes at once, and observeOn posts that completion to the main
     * thread. The check therefore runs after the current main-thread work instead of inline. If
     * any record is unmarked, select-all is cleared; otherwise it is checked, which also happens
     * when mData is empty.
     */
    private void checkAllCheck() {
        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
            @Override
            public void call() {
                for (BodyFatRecord bodyFatRecord : mData) {
                    if (!bodyFatRecord.isNeedDelete()) {
                        mCbAll.setChecked(false);
                        isAll = false;
                        return;
                    }
                }
                isAll = true;
                mCbAll.setChecked(true);
            }
        }).subscribe();
    }

    /**
     * Flips select-all and copies the new state onto every loaded record, then redraws so the row
     * checkboxes follow.
     */
    private void tryAllCheck() {
        isAll = !isAll;
        for (BodyFatRecord bodyFatRecord : mData) {
            bodyFatRecord.setNeedDelete(isAll);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when not logged in. With nothing marked, it only toggles edit mode and sends no
     * request.
     */
    private void delete() {
        if (UserCenterSDK.isLogin()) {
            final List<String> ids = new ArrayList<>();
            for (BodyFatRecord bodyFatRecord : mData) {
                if (bodyFatRecord.isNeedDelete()) {
                    ids.add(bodyFatRecord.getId());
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
                        // On success, the list reloads from page 1 and switchEdit toggles edit
                        // mode. The delete button sits in the bar that switchEdit shows only in
                        // edit mode, so this leaves edit mode.
                        HeathMethods.getInstance().deleteBodyFatRecord(new BaseSubscriber<ResponseBody>() {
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

    private void loadData() {
        if (UserCenterSDK.isLogin()) {
            if (loadOthers) {
                // For example, right after resetUI this becomes 1, and page 1 is requested with 10
                // records per page.
                currentIndex++;
                HeathMethods.getInstance().getBodyFatRecords(new BaseSubscriber<Response<List<BodyFatRecord>>>() {
                                                                 @Override
                                                                 public void onNext(Response<List<BodyFatRecord>> listResponse) {
                                                                     if (waitingDialog != null && waitingDialog
                                                                             .isShowing())
                                                                         waitingDialog.dismiss();
                                                                     // an error page has no pagination headers and no list: report it as a failed request
                                                                     if (!listResponse.isSuccessful()) {
                                                                         onError(new HttpException(listResponse));
                                                                         return;
                                                                     }
                                                                     Headers headers = listResponse.headers();
                                                                     List<BodyFatRecord> records = listResponse
                                                                             .body();
                                                                     // The two headers are compared as strings; equal
                                                                     // values mean the last page has arrived, so later
                                                                     // loads stop.
                                                                     if (headers.get("X-Pagination-Page-Count").equals(headers
                                                                             .get("X-Pagination-Current-Page"))) {
                                                                         loadOthers = false;
                                                                     }
                                                                     // checkAllCheck runs after new records are appended,
                                                                     // because new records arrive unmarked and must clear
                                                                     // a checked select-all.
                                                                     mData.addAll(records);
                                                                     adapter.notifyDataSetChanged();
                                                                     checkAllCheck();

                                                                     mRlSwipe.setRefreshing(false);
                                                                     mRlSwipe.setLoading(false);
                                                                     // The edit button is hidden when no records exist,
                                                                     // since there would be nothing to select.
                                                                     if (mData.size() == 0) {
                                                                         mTvEdit.setVisibility(View.GONE);
                                                                     } else {
                                                                         mTvEdit.setVisibility(View.VISIBLE);
                                                                     }
                                                                 }

                                                                 @Override
                                                                 public void onError(Throwable e) {
                                                                     if (waitingDialog != null && waitingDialog
                                                                             .isShowing())
                                                                         waitingDialog.dismiss();
                                                                     // the failed page is asked for again by the next load
                                                                     currentIndex--;
                                                                     mRlSwipe.setRefreshing(false);
                                                                     mRlSwipe.setLoading(false);
                                                                     super.onError(e);
                                                                 }
                                                             }, RelativeMemberManager.getInstance().getCurrentMemberId(),
                        currentIndex, 10);
            } else {
                mRlSwipe.setLoading(false);
            }
        }
    }

    /**
     * loadOthers and currentIndex are reset before loadData, so the request starts again at page
     * 1. The waiting dialog shown here is dismissed in both onNext and onError.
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
     * Toggles the adapter's edit flag, then shows or hides the delete bar and its divider and
     * switches the edit button's label to match the new state.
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

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_record_history;
    }

    @Override
    protected void initVariables() {
        mData = new ArrayList<>();
        adapter = new BodyFatRecordHistoryAdapter(this, mData);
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

        mRlSwipe.setColorSchemeResources(R.color.colorPrimary,R.color.colorAccent);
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
        // The footer adds a list position beyond the data, which the item click handler filters
        // out.
        footView = LayoutInflater.from(this).inflate(R.layout.footview, null);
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
                if (position >= mData.size())
                    return;
                BodyFatRecord record = mData.get(position);
                Intent intent = new Intent(getBaseContext(), BodyFatDetailActivity.class);
                intent.putExtra("record", JsonUtils.objectToJson(record));
                // The record after the tapped one in list order becomes the comparison record. The
                // last loaded record gets none, so its detail screen shows neither comparison nor
                // share.
                if (position != mData.size() - 1)
                    intent.putExtra("record_l", JsonUtils.objectToJson(mData.get(position + 1)));
                startActivity(intent);
            }
        });

        // The delete bar starts hidden; switchEdit shows it on entering edit mode.
        mLlDelete.setVisibility(View.GONE);
        mVDeleteLine.setVisibility(View.GONE);
        // The adapter calls this when a row's mark changes, so select-all is rechecked after every
        // single toggle.
        adapter.setListener(new BodyFatRecordHistoryAdapter.OnItemDeleteChanged() {
            @Override
            public void changed() {
                checkAllCheck();
            }
        });
    }

    @Override
    protected void doOnCreate() {
        // The first page loads as soon as the screen is created.
        resetUI();
    }
}
