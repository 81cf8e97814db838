/*
 * Shows a popup of scroll wheels for picking a weight from 10.0 to 250.9 in steps of 0.1, with a
 * fixed "." wheel and a single kilogram unit wheel beside the two number wheels. initCustomViews
 * copies the incoming text into result, splits it with parseOldValue into a whole part and a
 * tenths digit, fills the wheels and scrolls them to those values. Each number wheel's listener
 * then rewrites result as "whole.tenth", using the fields that parseOldValue seeded, so moving
 * only one wheel keeps the other part.
 */
package com.dornenex.hetai_bleapi.wigdet.user;

import android.content.Context;

import com.dornenex.hetai_bleapi.R;
import com.zennotec.ui.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 体重选择的弹窗
 */
public class WeightSelectPopupWindows extends BasePopupWindow {

    /**
     * Whole and tenths parts read from the starting text; they choose the initial wheel positions.
     */
    private int oldInteger;
    private int oldDecimal;

    /**
     * Inclusive bounds of the whole-number wheel: the loop below runs to END + 1 so that 250 is
     * offered, 241 entries in all.
     */
    private final int START = 10;
    private final int END = 250;

    /**
     * Current wheel values, combined into result on every selection.
     */
    private int selectInteger;
    private int selectDecimal;

    public WeightSelectPopupWindows(Context context, String oldValue) {
        super(context, R.layout.popup_weight_select, oldValue);
    }


    @Override
    protected void initCustomViews() {
        //给个初始的值
        result = oldValue;
        // Must run before the indexOf calls below, which look up the parsed parts.
        parseOldValue();
        WheelPicker unit = (WheelPicker) view.findViewById(R.id.wp_unit);
        WheelPicker doc = (WheelPicker) view.findViewById(R.id.wp_doc);
        WheelPicker integerWheelPicker = (WheelPicker) view.findViewById(R.id.wp_integer);
        WheelPicker decimalWheelPicker = (WheelPicker) view.findViewById(R.id.wp_decimal);

        final List<Integer> integerList = new ArrayList();
        final List<Integer> decimalList = new ArrayList();
        List<String> docList = new ArrayList();
        List<String> unitList = new ArrayList();

        for (int i = START; i < END + 1; i++) {
            integerList.add(i);
        }

        // The tenths wheel holds only the digits 0 to 9, so result never has more than one decimal
        // place.
        for (int i = 0; i < 10; i++) {
            decimalList.add(i);
        }
        docList.add(".");
        unitList.add(context.getString(R.string.unit_kg)); //公制默认是kg

        unit.setData(unitList);
        doc.setData(docList);
        integerWheelPicker.setData(integerList);
        decimalWheelPicker.setData(decimalList);

        // The index is the value minus START when it is in range, so 70 gives 60; a parsed whole
        // part below 10 or above 250 gives -1 from indexOf.
        int integerIndex = integerList.indexOf(oldInteger);
        int decimalIndex = decimalList.indexOf(oldDecimal);


        integerWheelPicker.setSelectedItemPosition(integerIndex);
        decimalWheelPicker.setSelectedItemPosition(decimalIndex);

        //把左右多余的给空上
        integerWheelPicker.setItemAlign(2); // 右对齐
        integerWheelPicker.setVisibleItemCount(5);
        integerWheelPicker.setIndicator(true);
        integerWheelPicker.setIndicatorSize(3);
        integerWheelPicker.setIndicatorColor(context.getResources().getColor(R.color.normal_text_color));
        integerWheelPicker.setAtmospheric(true);
        integerWheelPicker.setItemTextColor(context.getResources().getColor(R.color.gray));
        integerWheelPicker.setSelectedItemTextColor(context.getResources().getColor(R.color.normal_text_color));


        //把左右多余的给空上
        decimalWheelPicker.setItemAlign(1); // 左对齐
        decimalWheelPicker.setVisibleItemCount(5);
        decimalWheelPicker.setIndicator(true);
        decimalWheelPicker.setIndicatorSize(3);
        decimalWheelPicker.setIndicatorColor(context.getResources().getColor(R.color.normal_text_color));
        decimalWheelPicker.setAtmospheric(true);
        decimalWheelPicker.setItemTextColor(context.getResources().getColor(R.color.gray));
        decimalWheelPicker.setSelectedItemTextColor(context.getResources().getColor(R.color.normal_text_color));


        unit.setSelectedItemTextColor(context.getResources().getColor(R.color.normal_text_color));
        doc.setSelectedItemTextColor(context.getResources().getColor(R.color.normal_text_color));


        doc.setVisibleItemCount(5);
        doc.setIndicator(true);
        doc.setIndicatorSize(3);
        doc.setIndicatorColor(context.getResources().getColor(R.color.normal_text_color));


        integerWheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The list is indexed by wheel position, so position 0 maps to 10 and position 240
                // to 250.
                selectInteger = integerList.get(position);
                // For example a whole part of 72 and a tenths digit of 5 give "72.5".
                result = selectInteger + "." + selectDecimal;

            }
        });

        decimalWheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                selectDecimal = decimalList.get(position);
                result = selectInteger + "." + selectDecimal;
            }
        });


    }


    /**
     * 解析出来旧值
     */
    private void parseOldValue() {
        // The dot is escaped because split takes a regular expression; text without a dot yields
        // one piece and goes to the else branch.
        String[] split = oldValue.split("\\.");
        if (split.length > 1) {
            oldInteger = Integer.parseInt(oldValue.split("\\.")[0]);
            oldDecimal = Integer.parseInt(oldValue.split("\\.")[1]);
        } else {
            // A value such as "70" gives 70 with tenths 0; text that is not a plain integer makes
            // Integer.parseInt throw NumberFormatException.
            oldInteger = Integer.parseInt(oldValue);
            oldDecimal = 0;
        }

        // Only the first decimal digit, the tenth, is kept for longer fractions: "65.25" gives 2
        // and "65.05" gives 0.
        if (split.length > 1 && split[1].length() > 1) {
            oldDecimal = Integer.parseInt(split[1].substring(0, 1));
        }

        // Seeds the selection so that a wheel the user never scrolls still contributes its
        // starting part to result.
        selectInteger = oldInteger;
        selectDecimal = oldDecimal;
    }
}
