/*
 * Shows year, month and day wheels in one row and keeps them consistent. Each value is clamped
 * into its wheel's item list, and the month and day wheels are rebuilt from the wheels to their
 * left before they are set. setDate does this in the order year, month, day, and both setDateFrame
 * and onItemSelected end in it. The listener gets a Date built from the three wheel values; the
 * style setters pass each value on to all three wheels.
 */
package com.zennotec.ui.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zennotec.ui.wheelpicker.WheelPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Year, month and day wheels side by side. Turning the year or month wheel rebuilds the wheels to
 * its right for the date frame and keeps their values where it can (31 becomes 30 in a 30-day
 * month); every turn reports the whole date to the OnDateSelectedListener.
 */
public class WheelDatePicker extends LinearLayout implements WheelPicker.OnItemSelectedListener {

    private WheelYearPicker mYearPicker;
    private WheelMonthPicker mMonthPicker;
    private WheelDayPicker mDayPicker;
    private OnDateSelectedListener mListener;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mYearPicker = new WheelYearPicker(context);
        mMonthPicker = new WheelMonthPicker(context);
        mDayPicker = new WheelDayPicker(context);
        // Array order gives the left-to-right order, and width 0 with weight 1 splits the row into
        // three equal columns.
        WheelPicker[] pickers = {mYearPicker, mMonthPicker, mDayPicker};
        for (WheelPicker picker : pickers) {
            // One listener serves all three wheels; onItemSelected tells them apart by identity.
            picker.setOnItemSelectedListener(this);
            addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so 1 is added to fit the 1-based month that setDate expects.
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 设置日期范围, 左右包括. The shown date is moved into the new frame.
     */
    public void setDateFrame(Calendar max, Calendar min) {
        // The shown values are read before the frames change, because rebuilding the item lists
        // can leave the positions pointing at other values.
        int year = mYearPicker.getCurrentYear();
        int month = mMonthPicker.getCurrentMonth();
        int day = mDayPicker.getCurrentDay();
        // The year frame takes min first, while the month and day frames take max first.
        mYearPicker.setYearFrame(min.get(Calendar.YEAR), max.get(Calendar.YEAR));
        mMonthPicker.setDateFrame(max, min);
        mDayPicker.setDateFrame(max, min);
        // Going through setDate clamps the old date into the new frame and rebuilds the month and
        // day lists for the year that is left.
        setDate(year, month, day);
    }

    /**
     * Month is 1-based. A date outside the frame shows the nearest date inside it.
     */
    public void setDate(int year, int month, int day) {
        mYearPicker.setSelectedYear(year);
        // The months come from the year the wheel shows after clamping, not from the argument, so
        // a year beyond the frame gets the months of the frame's end year.
        mMonthPicker.setYear(mYearPicker.getCurrentYear());
        List months = mMonthPicker.getData();
        int first = (Integer) months.get(0);
        int last = (Integer) months.get(months.size() - 1);
        // The month is clamped to the first and last item; if the list holds 3 to 12, month 1
        // becomes 3 and month 13 becomes 12.
        mMonthPicker.setSelectedMonth(Math.max(first, Math.min(month, last)));
        // The day list is built from the shown year and month, and setSelectedDay then clamps the
        // day, so 31 in April becomes 30.
        mDayPicker.setYearAndMonth(mYearPicker.getCurrentYear(), mMonthPicker.getCurrentMonth());
        mDayPicker.setSelectedDay(day);
    }

    private Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the time fields, so the Date is midnight in the default time zone; the
        // month is made 0-based again for Calendar.
        calendar.clear();
        calendar.set(mYearPicker.getCurrentYear(), mMonthPicker.getCurrentMonth() - 1, mDayPicker.getCurrentDay());
        return calendar.getTime();
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // A year or month turn can change which months and days exist, so the wheels to the right
        // are rebuilt; a day turn affects no other wheel.
        if (picker != mDayPicker) {
            setDate(mYearPicker.getCurrentYear(), mMonthPicker.getCurrentMonth(), mDayPicker.getCurrentDay());
        }
        // The listener runs after the rebuild, so the date it gets is already clamped.
        if (mListener != null) {
            mListener.onDateSelected(this, getCurrentDate());
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    public void setVisibleItemCount(int count) {
        mYearPicker.setVisibleItemCount(count);
        mMonthPicker.setVisibleItemCount(count);
        mDayPicker.setVisibleItemCount(count);
    }

    public void setIndicator(boolean hasIndicator) {
        mYearPicker.setIndicator(hasIndicator);
        mMonthPicker.setIndicator(hasIndicator);
        mDayPicker.setIndicator(hasIndicator);
    }

    public void setIndicatorSize(int size) {
        mYearPicker.setIndicatorSize(size);
        mMonthPicker.setIndicatorSize(size);
        mDayPicker.setIndicatorSize(size);
    }

    public void setIndicatorColor(int color) {
        mYearPicker.setIndicatorColor(color);
        mMonthPicker.setIndicatorColor(color);
        mDayPicker.setIndicatorColor(color);
    }

    public void setAtmospheric(boolean atmospheric) {
        mYearPicker.setAtmospheric(atmospheric);
        mMonthPicker.setAtmospheric(atmospheric);
        mDayPicker.setAtmospheric(atmospheric);
    }

    public void setItemTextColor(int color) {
        mYearPicker.setItemTextColor(color);
        mMonthPicker.setItemTextColor(color);
        mDayPicker.setItemTextColor(color);
    }

    public void setSelectedItemTextColor(int color) {
        mYearPicker.setSelectedItemTextColor(color);
        mMonthPicker.setSelectedItemTextColor(color);
        mDayPicker.setSelectedItemTextColor(color);
    }

    public interface OnDateSelectedListener {

        void onDateSelected(WheelDatePicker picker, Date date);
    }
}
