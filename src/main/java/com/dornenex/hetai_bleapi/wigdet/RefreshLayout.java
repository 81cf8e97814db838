/*
 * Tracks each touch's raw Y from down to the latest move. On finger up and on every list scroll it
 * checks that the last row is shown, nothing is loading and the finger moved up by at least the
 * touch slop, then marks loading and calls onLoad. No load happens until setListView is called.
 */
package com.dornenex.hetai_bleapi.wigdet;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull to refresh, plus load more: when the list is pulled up at its last row and nothing is
 * loading, the OnLoadListener is told once, until setLoading(false). The list's screen adds its own
 * footer.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading;
    private int mTouchSlop;
    private float mYDown;
    private float mLastY;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Replaces any scroll listener the list already had.
     */
    public void setListView(ListView listView) {
        mListView = listView;
        mListView.setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        if (!loading) {
            // Clearing the drag makes isPullUp false until the next touch, so a scroll after
            // loading does not fire again from an old gesture.
            mYDown = 0;
            mLastY = 0;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y, so the list scrolling under the finger does not change the
                // distance.
                mYDown = event.getRawY();
                mLastY = mYDown;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Checked on up for a list already at its last row, where no scroll follows to
                // reach onScroll.
                if (canLoad()) {
                    loadData();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean canLoad() {
        return isBottom() && !isLoading && isPullUp();
    }

    private boolean isBottom() {
        return mListView != null && mListView.getAdapter() != null
                && mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
    }

    private boolean isPullUp() {
        // An upward drag is positive: down at 800 and last at 770 with a slop of 24 gives 30,
        // which is enough.
        return mYDown - mLastY >= mTouchSlop;
    }

    private void loadData() {
        if (mOnLoadListener != null) {
            // Loading is set before onLoad so scrolls during the callback cannot start a second
            // load.
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (canLoad()) {
            loadData();
        }
    }

    public interface OnLoadListener {

        void onLoad();
    }
}
