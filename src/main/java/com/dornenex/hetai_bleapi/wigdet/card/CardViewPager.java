/*
 * ViewPager that only turns off padding clipping; both constructors end in the two-argument one.
 */
package com.dornenex.hetai_bleapi.wigdet.card;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页广告卡片的 ViewPager；不裁剪内边距，布局中的左右 padding 让两侧卡片露出一部分
 */
public class CardViewPager extends ViewPager {

    public CardViewPager(Context context) {
        this(context, null);
    }

    public CardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }
}
