/*
 * Bottom popup for picking a height in centimetres, from 100 to 220, on a number wheel beside a
 * single-item unit wheel. result starts as oldValue and becomes the chosen number as text on each
 * selection.
 */
package com.dornenex.hetai_bleapi.wigdet.user;

import android.content.Context;

import com.dornenex.hetai_bleapi.R;
import com.zennotec.ui.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class HeightSelectPopupWindows extends BasePopupWindow {

    /**
     * Both bounds are inclusive; the loop below also adds END, which gives 121 values.
     */
    private final int START = 100;
    private final int END = 220;

    private int oldInteger;
    public HeightSelectPopupWindows(Context context, String oldValue) {
        super(context, R.layout.popup_height_select, oldValue);
    }

    @Override
    protected void initCustomViews() {
        result = oldValue;
        // oldValue must parse as an int or this throws. A value outside 100 to 220 makes indexOf
        // return -1 for the starting position.
        oldInteger = Integer.parseInt(oldValue);
        WheelPicker mWpNumber = (WheelPicker) view.findViewById(R.id.wp_number);
        WheelPicker mWpUnit = (WheelPicker) view.findViewById(R.id.wp_unit);

        List<Integer> integerList = new ArrayList<>();
        List<String> unitList = new ArrayList<>();

        for (int i = START; i < END + 1; i++) {
            integerList.add(i);
        }
        unitList.add(context.getString(R.string.unit_cm));

        mWpNumber.setData(integerList);
        mWpUnit.setData(unitList);

        mWpNumber.setSelectedItemPosition(integerList.indexOf(oldInteger));
        mWpNumber.setVisibleItemCount(5);
        mWpNumber.setIndicator(true);
        mWpNumber.setIndicatorSize(3);
        mWpNumber.setIndicatorColor(context.getResources().getColor(R.color.normal_text_color));
        mWpNumber.setAtmospheric(true);

        mWpNumber.setItemTextColor(context.getResources().getColor(R.color.gray));
        mWpNumber.setSelectedItemTextColor(context .getResources() .getColor(R.color.normal_text_color));
        mWpUnit.setSelectedItemTextColor(context.getResources().getColor(R.color.normal_text_color));

        mWpNumber.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The number is read from the list by position; for example, position 70 gives
                // "170".
                result = integerList.get(position) + "";
            }
        });
    }
}
