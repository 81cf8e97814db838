/*
 * Bottom popup for picking a sex from the R.array.sex strings on a wheel. result holds the 1-based
 * position of the chosen entry as text rather than its label; for example, the second entry gives
 * "2". oldValue is matched against the labels.
 */
package com.dornenex.hetai_bleapi.wigdet.user;

import android.content.Context;

import com.dornenex.hetai_bleapi.R;
import com.zennotec.ui.wheelpicker.WheelPicker;

import java.util.Arrays;
import java.util.List;

/**
 * 用户性别编辑弹窗
 */
public class SexSelectPopupWindows extends BasePopupWindow {

    public SexSelectPopupWindows(Context context, String oldValue) {
        super(context, R.layout.popup_sex_select, oldValue);

    }

    @Override
    protected void initCustomViews() {
        WheelPicker mWpSex = (WheelPicker) view.findViewById(R.id.wp_sex);

        String[] strings = context.getResources().getStringArray(R.array.sex);
        List<String> sexList = Arrays.asList(strings);

        // indexOf compares with equals, so an unknown or null oldValue falls back to the first
        // entry instead of failing.
        if (sexList.indexOf(oldValue) == -1) {
            oldValue = strings[0];
        }

        int index = sexList.indexOf(oldValue);
        // Set before any selection, so confirming without touching the wheel returns the starting
        // entry's number.
        result = (index + 1) + "";

        mWpSex.setData(sexList);
        mWpSex.setSelectedItemPosition(index);
        mWpSex.setVisibleItemCount(5);
        mWpSex.setIndicator(true);
        mWpSex.setIndicatorSize(3);
        mWpSex.setIndicatorColor(context.getResources().getColor(R.color.normal_text_color));
        mWpSex.setAtmospheric(true);

        mWpSex.setItemTextColor(context.getResources().getColor(R.color.gray));

        mWpSex.setSelectedItemTextColor(context.getResources()
                                               .getColor(R.color.normal_text_color));

        mWpSex.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Uses the same 1-based rule as the starting value; for example, position 0 gives
                // "1".
                result = (position + 1) + "";
            }
        });
    }
}
