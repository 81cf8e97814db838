package com.zennotec.ui.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.zennotec.ui.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Day wheel whose items are the days of the current year and month (1-based), cut down to the
 * date frame in the frame's first and last month.
 */
public class WheelDayPicker extends WheelPicker {

    private int mYear;
    private int mMonth;
    private Calendar mMinCalendar = Calendar.getInstance();
    private Calendar mMaxCalendar = Calendar.getInstance();

    public WheelDayPicker(Context context) {
        this(context, null);
    }

    public WheelDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMinCalendar.set(1900, 0, 1);
        mMaxCalendar.set(2030, 11, 31);
        Calendar today = Calendar.getInstance();
        mYear = today.get(Calendar.YEAR);
        mMonth = today.get(Calendar.MONTH) + 1;
        updateDays();
        setSelectedDay(today.get(Calendar.DAY_OF_MONTH));
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYear, mMonth - 1, 1);
        int first = 1;
        int last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (mYear == mMinCalendar.get(Calendar.YEAR) && mMonth == mMinCalendar.get(Calendar.MONTH) + 1) {
            first = mMinCalendar.get(Calendar.DAY_OF_MONTH);
        }
        if (mYear == mMaxCalendar.get(Calendar.YEAR) && mMonth == mMaxCalendar.get(Calendar.MONTH) + 1) {
            last = mMaxCalendar.get(Calendar.DAY_OF_MONTH);
        }
        List<Integer> days = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            days.add(i);
        }
        super.setData(days);
    }

    /**
     * 设置日期范围, 左右包括
     */
    public void setDateFrame(Calendar max, Calendar min) {
        mMaxCalendar = max;
        mMinCalendar = min;
        updateDays();
    }

    /**
     * Month is 1-based. The selected position is not set again here.
     */
    public void setYearAndMonth(int year, int month) {
        mYear = year;
        mMonth = month;
        updateDays();
    }

    /**
     * A day outside the items selects the nearest end, so 31 in a 30-day month selects 30.
     */
    public void setSelectedDay(int day) {
        List data = getData();
        int first = (Integer) data.get(0);
        int last = (Integer) data.get(data.size() - 1);
        day = Math.max(first, Math.min(day, last));
        setSelectedItemPosition(day - first);
    }

    public int getCurrentDay() {
        return (Integer) getData().get(getCurrentItemPosition());
    }
}
