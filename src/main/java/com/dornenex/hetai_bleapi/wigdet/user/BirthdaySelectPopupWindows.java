/*
 * Bottom popup for picking a birth date on a wheel, limited to dates 6 to 80 years before today.
 * The result is kept as yyyy-MM-dd text. It starts from oldValue when one is given, or else from
 * today's month and day 25 years back. It then updates result whenever the wheel reports a
 * selected date.
 */
package com.dornenex.hetai_bleapi.wigdet.user;

import android.content.Context;

import com.dornenex.hetai_bleapi.R;
import com.zennotec.ui.wheelpicker.widgets.WheelDatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 用户生日编辑弹窗
 */
public class BirthdaySelectPopupWindows extends BasePopupWindow {

    /**
     * This is only assigned after the base constructor returns, so it is used only in the later
     * selection callback and not during initCustomViews.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public BirthdaySelectPopupWindows(Context context, String oldValue) {
        super(context, R.layout.popup_birthday_select, oldValue);
    }

    @Override
    protected void initCustomViews() {
        WheelDatePicker mWpDate = (WheelDatePicker) view.findViewById(R.id.wdp_date);

        mWpDate.setVisibleItemCount(5);
        mWpDate.setIndicator(true);
        mWpDate.setIndicatorSize(3);
        mWpDate.setIndicatorColor(context.getResources().getColor(R.color.normal_text_color));
        mWpDate.setAtmospheric(true);

        result = oldValue;

        Calendar today = Calendar.getInstance();
        Calendar maxDate = Calendar.getInstance();
        Calendar minDate = Calendar.getInstance();

        maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) - 6);
        minDate.set(Calendar.YEAR, minDate.get(Calendar.YEAR) - 80);

        mWpDate.setDateFrame(maxDate, minDate);
        mWpDate.setItemTextColor(context.getResources().getColor(R.color.gray));
        mWpDate.setSelectedItemTextColor(context.getResources().getColor(R.color.normal_text_color));

        // oldValue must be non-null. When it is non-empty it must be year-month-day with numeric
        // parts, such as 1990-05-20; otherwise split or parseInt throws.
        if (!oldValue.equals("")) {
            String[] dateArr = oldValue.split("-");
            mWpDate.setDate(Integer.parseInt(dateArr[0]),
                    Integer.parseInt(dateArr[1]),
                    Integer.parseInt(dateArr[2]));
        }else{
            int year = today.get(Calendar.YEAR) - 25;
            // Calendar months are zero-based, so a MONTH of 0 becomes 1 for the picker, and the 1
            // is subtracted again when the Calendar is set below.
            int monthOfYear = today.get(Calendar.MONTH) + 1;
            int dayOfYear = today.get(Calendar.DAY_OF_MONTH);
            mWpDate.setDate(year, monthOfYear, dayOfYear);

            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear - 1, dayOfYear);

            // result is formatted here because no selection event has fired yet, so confirming
            // without touching the wheel returns the shown default date.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            result = format.format(calendar.getTime());
        }

        mWpDate.setOnDateSelectedListener(new WheelDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(WheelDatePicker picker, Date date) {
                result = sdf.format(date);
            }
        });
    }
}
