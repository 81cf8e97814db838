package com.zennotec.ui.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.zennotec.ui.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Year wheel whose items are the integers from the start year to the end year, both included.
 */
public class WheelYearPicker extends WheelPicker {

    private int mYearStart = 1900;
    private int mYearEnd = 2030;

    public WheelYearPicker(Context context) {
        this(context, null);
    }

    public WheelYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateYears();
        setSelectedYear(Calendar.getInstance().get(Calendar.YEAR));
    }

    private void updateYears() {
        List<Integer> years = new ArrayList<>();
        for (int i = mYearStart; i <= mYearEnd; i++) {
            years.add(i);
        }
        super.setData(years);
    }

    public void setYearFrame(int start, int end) {
        mYearStart = start;
        mYearEnd = end;
        updateYears();
    }

    /**
     * A year outside the frame selects the nearest end of it.
     */
    public void setSelectedYear(int year) {
        year = Math.max(mYearStart, Math.min(year, mYearEnd));
        setSelectedItemPosition(year - mYearStart);
    }

    public int getCurrentYear() {
        return (Integer) getData().get(getCurrentItemPosition());
    }
}
