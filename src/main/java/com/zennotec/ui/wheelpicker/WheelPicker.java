/*
 * Draws its list as text rows stacked around the vertical centre and keeps one pixel scroll
 * position for them. Dragging moves that position directly. On release, the Scroller is given a
 * fling or a snap, and mFlingRunnable advances it on each animation frame until it finishes and
 * calls settle. settle rounds to a row, stores the new position and notifies the listener. setData
 * and setSelectedItemPosition jump straight to a row without animation and never call the
 * listener.
 */
package com.zennotec.ui.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.dornenex.hetai_bleapi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items: the visible items are drawn around the middle row, which holds the
 * selected one. Dragging or flinging turns the wheel, it settles on the nearest item and tells the
 * OnItemSelectedListener when the selected position has changed. A tap on a row turns to it.
 */
public class WheelPicker extends View {

    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * Items are drawn with String.valueOf, so any object shows its toString text, and a null item
     * shows as "null".
     */
    private List mData = new ArrayList();
    /**
     * Changes only through the clamped setters and through settle, so it stays inside the data
     * whenever the data is not empty.
     */
    private int mCurrentItemPosition;
    private int mVisibleItemCount;
    private int mItemTextColor;
    private int mSelectedItemTextColor;
    private int mItemSpace;
    private boolean mHasIndicator;
    private int mIndicatorSize;
    private int mIndicatorColor;
    private boolean mIsAtmospheric;
    private int mItemAlign;

    private Paint mPaint;
    /**
     * Row height in pixels: text height plus mItemSpace. It is computed once in the constructor.
     */
    private int mItemHeight;
    /**
     * Scroll position of the middle row in pixels: item i is in the middle at i * mItemHeight.
     */
    private int mScrollY;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private Scroller mScroller;
    private VelocityTracker mTracker;
    private int mTouchSlop;
    private int mMinFling;
    private int mMaxFling;
    private OnItemSelectedListener mListener;

    private final Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            // While the Scroller is still moving, it takes the new offset and schedules itself for
            // the next frame.
            if (mScroller.computeScrollOffset()) {
                mScrollY = mScroller.getCurrY();
                invalidate();
                postOnAnimation(this);
            } else {
                // Once the Scroller has finished, its final Y is taken so the wheel ends exactly
                // where the fling or snap aimed.
                mScrollY = mScroller.getFinalY();
                invalidate();
                settle();
            }
        }
    };

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelPicker);
        int textSize = a.getDimensionPixelSize(R.styleable.WheelPicker_wheel_item_text_size,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        // Sets the measured height as rows times row height, 7 rows by default.
        mVisibleItemCount = a.getInt(R.styleable.WheelPicker_wheel_visible_item_count, 7);
        mItemTextColor = a.getColor(R.styleable.WheelPicker_wheel_item_text_color, Color.GRAY);
        mSelectedItemTextColor = a.getColor(R.styleable.WheelPicker_wheel_selected_item_text_color, Color.BLACK);
        mItemSpace = a.getDimensionPixelSize(R.styleable.WheelPicker_wheel_item_space,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        mHasIndicator = a.getBoolean(R.styleable.WheelPicker_wheel_indicator, false);
        mIndicatorSize = a.getDimensionPixelSize(R.styleable.WheelPicker_wheel_indicator_size, 2);
        mIndicatorColor = a.getColor(R.styleable.WheelPicker_wheel_indicator_color, Color.BLACK);
        mIsAtmospheric = a.getBoolean(R.styleable.WheelPicker_wheel_atmospheric, false);
        mItemAlign = a.getInt(R.styleable.WheelPicker_wheel_item_align, ALIGN_CENTER);
        a.recycle();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(textSize);
        // Must run after the text size and mItemSpace are set, because the row height depends on
        // both.
        computeItemHeight();

        mScroller = new Scroller(context);
        ViewConfiguration conf = ViewConfiguration.get(context);
        mTouchSlop = conf.getScaledTouchSlop();
        mMinFling = conf.getScaledMinimumFlingVelocity();
        mMaxFling = conf.getScaledMaximumFlingVelocity();
    }

    private void computeItemHeight() {
        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        // Example: an ascent of -17, a descent of 5 and a spacing of 12 give a row height of 34
        // px.
        mItemHeight = fm.descent - fm.ascent + mItemSpace;
    }

    public void setData(List data) {
        mData = data;
        // Keeps the old position if it still fits. For example, position 8 with a new list of 5
        // items becomes 4.
        mCurrentItemPosition = clamp(mCurrentItemPosition);
        mScroller.forceFinished(true);
        // Stops any fling and puts the selected row in the middle at once.
        mScrollY = mCurrentItemPosition * mItemHeight;
        requestLayout();
        invalidate();
    }

    public List getData() {
        return mData;
    }

    /**
     * A position outside the data (for example -1 from indexOf) selects the nearest end.
     */
    public void setSelectedItemPosition(int position) {
        mCurrentItemPosition = clamp(position);
        mScroller.forceFinished(true);
        mScrollY = mCurrentItemPosition * mItemHeight;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return mCurrentItemPosition;
    }

    public void setVisibleItemCount(int count) {
        mVisibleItemCount = count;
        requestLayout();
        invalidate();
    }

    public void setIndicator(boolean hasIndicator) {
        mHasIndicator = hasIndicator;
        invalidate();
    }

    public void setIndicatorSize(int size) {
        mIndicatorSize = size;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    public void setAtmospheric(boolean atmospheric) {
        mIsAtmospheric = atmospheric;
        invalidate();
    }

    public void setItemTextColor(int color) {
        mItemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        mSelectedItemTextColor = color;
        invalidate();
    }

    /**
     * One of ALIGN_CENTER (0), ALIGN_LEFT (1), ALIGN_RIGHT (2).
     */
    public void setItemAlign(int align) {
        mItemAlign = align;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private int clamp(int position) {
        // For an empty list size - 1 is -1, and the next line turns that into 0, so 0 comes back
        // even when no item exists.
        if (position > mData.size() - 1) {
            position = mData.size() - 1;
        }
        return position < 0 ? 0 : position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textWidth = 0;
        // The width comes from the widest item text, so the view is as wide as its longest entry
        // plus padding.
        for (Object item : mData) {
            textWidth = Math.max(textWidth, (int) Math.ceil(mPaint.measureText(String.valueOf(item))));
        }
        int width = textWidth + getPaddingLeft() + getPaddingRight();
        // Example: 7 rows of 34 px give 238 px plus the vertical padding.
        int height = mItemHeight * mVisibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        float halfHeight = getHeight() / 2f;
        float x;
        if (mItemAlign == ALIGN_LEFT) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            x = getPaddingLeft();
        } else if (mItemAlign == ALIGN_RIGHT) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            x = getWidth() - getPaddingRight();
        } else {
            mPaint.setTextAlign(Paint.Align.CENTER);
            x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Moves the baseline so each text is centred on its row's y, since the ascent is negative.
        float baselineOffset = -(fm.ascent + fm.descent) / 2;

        // One extra row is added on each side so rows only partly on screen are still drawn.
        // Example: mScrollY 340, centerY 119, height 238 and rows of 34 give first 5 and last 14.
        int first = (mScrollY - centerY) / mItemHeight - 1;
        int last = (mScrollY + getHeight() - centerY) / mItemHeight + 1;
        for (int i = Math.max(0, first); i <= last && i < mData.size(); i++) {
            // Item i reaches the centre when mScrollY equals i * mItemHeight.
            float y = centerY + i * mItemHeight - mScrollY;
            float distance = Math.abs(y - centerY);
            // Uses the live distance from the centre, not mCurrentItemPosition, so the highlight
            // moves with a drag.
            mPaint.setColor(distance < mItemHeight / 2f ? mSelectedItemTextColor : mItemTextColor);
            if (mIsAtmospheric) {
                float fraction = 1 - distance / halfHeight;
                // Must follow setColor, because setColor also resets alpha. The 0.1 floor keeps
                // far rows faintly visible: a distance of half of halfHeight gives an alpha of
                // 127.
                mPaint.setAlpha((int) (255 * Math.max(0.1f, Math.min(1f, fraction))));
            }
            canvas.drawText(String.valueOf(mData.get(i)), x, y + baselineOffset, mPaint);
        }

        if (mHasIndicator) {
            mPaint.setColor(mIndicatorColor);
            float top = centerY - mItemHeight / 2f;
            float bottom = centerY + mItemHeight / 2f;
            // Draws two bars just outside the middle row, one above its top and one below its
            // bottom, across the full width.
            canvas.drawRect(0, top - mIndicatorSize, getWidth(), top, mPaint);
            canvas.drawRect(0, bottom, getWidth(), bottom + mIndicatorSize, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTracker == null) {
            // Created on the first event and recycled on up or cancel, so each gesture uses a new
            // tracker.
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mScroller.forceFinished(true);
                // A finger on the wheel stops any animation so the drag starts from where the
                // wheel is now.
                removeCallbacks(mFlingRunnable);
                mDownY = mLastY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Motion counts as a drag only after the touch slop, so a small move still counts
                // as a tap.
                if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Moving the finger up lowers y and raises mScrollY, which brings later items
                    // to the middle.
                    mScrollY += (int) (mLastY - event.getY());
                    mScrollY = Math.max(0, Math.min(mScrollY, maxScrollY()));
                    invalidate();
                }
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mTracker.computeCurrentVelocity(1000, mMaxFling);
                    int velocity = (int) mTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFling) {
                        // Velocity is negated because scrolling runs opposite to the finger. The
                        // fling is limited to the data range, then its end is moved to the nearest
                        // row so it stops on an item.
                        mScroller.fling(0, mScrollY, 0, -velocity, 0, 0, 0, maxScrollY());
                        mScroller.setFinalY(nearest(mScroller.getFinalY()) * mItemHeight);
                    } else {
                        mScroller.startScroll(0, mScrollY, 0, nearest(mScrollY) * mItemHeight - mScrollY);
                    }
                } else {
                    // A tap turns the wheel to the row under the finger.
                    int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
                    // Turns the tapped point into a scroll position. Example: mScrollY 0, centerY
                    // 119, a tap at y 187 and rows of 34 give row 2.
                    int target = nearest(mScrollY + (int) event.getY() - centerY);
                    mScroller.startScroll(0, mScrollY, 0, target * mItemHeight - mScrollY);
                    performClick();
                }
                // A fling, a snap and a tap all end through mFlingRunnable, which calls settle.
                postOnAnimation(mFlingRunnable);
                releaseTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps to the nearest row with no fling.
                mScroller.startScroll(0, mScrollY, 0, nearest(mScrollY) * mItemHeight - mScrollY);
                postOnAnimation(mFlingRunnable);
                releaseTracker();
                break;
        }
        // Always consumes the event, so the move and up events of the same gesture keep arriving
        // here.
        return true;
    }

    private void releaseTracker() {
        if (mTracker != null) {
            mTracker.recycle();
            mTracker = null;
        }
    }

    private int maxScrollY() {
        // Scrolling ends with the last item in the middle; an empty list gives 0.
        return Math.max(0, (mData.size() - 1) * mItemHeight);
    }

    private int nearest(int scrollY) {
        // Example with rows of 34: 50 / 34 = 1.47 gives row 1, and 52 / 34 = 1.53 gives row 2.
        return clamp(Math.round((float) scrollY / mItemHeight));
    }

    private void settle() {
        int position = nearest(mScrollY);
        mScrollY = position * mItemHeight;
        invalidate();
        // The listener runs only on a real change, and the empty check is needed because clamp
        // returns 0 even with no items.
        if (position != mCurrentItemPosition && !mData.isEmpty()) {
            mCurrentItemPosition = position;
            if (mListener != null) {
                mListener.onItemSelected(this, mData.get(position), position);
            }
        }
    }

    public interface OnItemSelectedListener {

        /**
         * data is the list entry at position, passed as it is stored.
         */
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
