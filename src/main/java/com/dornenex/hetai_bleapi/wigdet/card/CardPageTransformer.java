/*
 * Scales, fades and shifts each page by its distance from the centre, clamped at one page.
 */
package com.dornenex.hetai_bleapi.wigdet.card;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 卡片切换效果：两侧的卡片缩小、变淡，并向中间靠拢一些
 */
public class CardPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85F;
    private static final float MIN_ALPHA = 0.6F;
    private static final float SHIFT_DP = 12F;

    private final float shift;

    public CardPageTransformer(Context context) {
        // 12dp in pixels, e.g. 24px at density 2.
        shift = SHIFT_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void transformPage(View page, float position) {
        // position: 0 for the centred card, -1 / 1 for one card to the left / right.
        float offset = Math.min(Math.abs(position), 1F);
        // position 0.5 gives offset 0.5, scale 0.925 and alpha 0.8; pages one or more away stay at
        // 0.85 and 0.6.
        float scale = 1F - offset * (1F - MIN_SCALE);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1F - offset * (1F - MIN_ALPHA));
        // The sign is flipped, so a page on the right moves left.
        page.setTranslationX(-Math.signum(position) * offset * shift);
    }
}
