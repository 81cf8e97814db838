/*
 * Row of plain Views, one per card, centred in the layout. initIndicator stores the two background
 * resources and widths and rebuilds the row. setSelectedCard then restyles every segment from
 * those stored values, so it must follow initIndicator to use them.
 */
package com.dornenex.hetai_bleapi.wigdet.card;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 卡片指示器：每张卡片一段，选中的一段用选中图且更宽
 */
public class CardIndicatorView extends LinearLayout {

    private int checkedRes;
    private int checkedWidth;
    private int uncheckedRes;
    private int uncheckedWidth;

    public CardIndicatorView(Context context) {
        this(context, null);
    }

    public CardIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * 重建指示器，选中第一段
     *
     * @param count 卡片数
     * @param margin 相邻两段的间距（px）
     */
    public void initIndicator(int count, @DrawableRes int checkedRes, int checkedWidth,
                              @DrawableRes int uncheckedRes, int uncheckedWidth, int height, int margin) {
        this.checkedRes = checkedRes;
        this.checkedWidth = checkedWidth;
        this.uncheckedRes = uncheckedRes;
        this.uncheckedWidth = uncheckedWidth;

        removeAllViews();
        for (int i = 0; i < count; i++) {
            View indicator = new View(getContext());
            LayoutParams params = new LayoutParams(uncheckedWidth, height);
            // Margin only before segments after the first, so n segments have n - 1 gaps: 4
            // segments with margin 8 take 24px of gaps.
            if (i > 0) {
                params.leftMargin = margin;
            }
            addView(indicator, params);
        }
        setSelectedCard(0);
    }

    public void setSelectedCard(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View indicator = getChildAt(i);
            // A position outside 0..count-1 leaves every segment unchecked.
            boolean checked = i == position;
            indicator.setBackgroundResource(checked ? checkedRes : uncheckedRes);
            LayoutParams params = (LayoutParams) indicator.getLayoutParams();
            // setLayoutParams requests a new layout, so the width change takes effect.
            params.width = checked ? checkedWidth : uncheckedWidth;
            indicator.setLayoutParams(params);
        }
    }
}
