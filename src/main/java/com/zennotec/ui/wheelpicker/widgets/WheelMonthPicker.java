/*
 * Wheel picker that offers the months (1 to 12) a chosen year allows inside a min/max date range.
 * The month list is rebuilt when the year or the range changes, and the selected month is then
 * mapped to its index in that list. Outside callers cannot replace the list; only updateMonths
 * builds it.
 */
package com.zennotec.ui.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.zennotec.ui.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelMonthPicker extends WheelPicker implements IWheelMonthPicker {
    /**
     * Holds the full 1..12 list, shared by all instances, for years strictly between the range's
     * bounds.
     */
    private static final List<Integer> defaultMonth = new ArrayList<>();

    static {
        for (int i = 1; i <= 12; i++) {
            defaultMonth.add(i);
        }
    }

    private int mYear;
    private int mSelectedMonth;
    private Calendar mMinCalendar = Calendar.getInstance();
    private Calendar mMaxCalendar = Calendar.getInstance();

    public WheelMonthPicker(Context context) {
        this(context, null);
    }

    public WheelMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Calendar months are 0-based, so 0 is January and 11 is December; the default range runs
        // from 1900-01-01 to 2030-12-31.
        mMinCalendar.set(1900, 0, 1);
        mMaxCalendar.set(2030, 11, 31);
        mYear = Calendar.getInstance().get(Calendar.YEAR);
        // The list must exist before the selected month is looked up in it.
        updateMonths();
        mSelectedMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        updateSelectedMonth();
    }

    /**
     * Months are 1-based here. In the minimum year with minimum MONTH 2 (March), the list is
     * 3..12. In the maximum year with maximum MONTH 5, the list is 1..6. When both bounds fall in
     * the same year, the minimum-year branch is the one taken.
     */
    private void updateMonths() {
        if (mYear == mMinCalendar.get(Calendar.YEAR)) {
            int minMonth = mMinCalendar.get(Calendar.MONTH);

            List<Integer> months = new ArrayList<>();
            for (int i = minMonth + 1; i <= 12; i++) {
                months.add(i);
            }
            super.setData(months);
        } else if (mYear == mMaxCalendar.get(Calendar.YEAR)) {
            List<Integer> months = new ArrayList<>();
            int maxMonth = mMaxCalendar.get(Calendar.MONTH) + 1;
            for (int i = 1; i <= maxMonth; i++) {
                months.add(i);
            }
            super.setData(months);
        } else {
            super.setData(defaultMonth);
        }
    }

    private void updateSelectedMonth() {
        // Maps the month value to its list position; indexOf gives -1 when the month is not in the
        // current list.
        setSelectedItemPosition(super.getData().indexOf(mSelectedMonth));
    }

    @Override
    public int getCurrentMonth() {
        // The list is untyped, so the item at the wheel position is parsed back through its string
        // form.
        return Integer.valueOf(String.valueOf(getData().get(getCurrentItemPosition())));
    }

    @Override
    public int getSelectedMonth() {
        return mSelectedMonth;
    }

    public int getYear() {
        return mYear;
    }

    @Override
    public void setData(List data) {
        throw new UnsupportedOperationException("You can not invoke setData in WheelMonthPicker");
    }

    /**
     * 设置日期范围, 左右包括
     */
    public void setDateFrame(Calendar max, Calendar min) {
        mMaxCalendar = max;
        mMinCalendar = min;

        updateMonths();
    }

    @Override
    public void setSelectedMonth(int month) {
        mSelectedMonth = month;
        updateSelectedMonth();
    }

    public void setYear(int year) {
        this.mYear = year;
        updateMonths();
    }
}
