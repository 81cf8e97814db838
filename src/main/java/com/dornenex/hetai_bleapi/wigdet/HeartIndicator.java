/*
 * Draws a heart filled with the colour for a level and outlined in white. setLevel looks up the
 * fill colour and asks for a redraw; onDraw rebuilds the one shared path from the current size
 * each time, then fills and strokes it.
 */
package com.dornenex.hetai_bleapi.wigdet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dornenex.hetai_bleapi.utils.BloodPressureUtils;

/**
 * 血压图上的心形指示：下尖指向读数所在位置，颜色随血压等级（0-5）变化
 */
public class HeartIndicator extends View {

    private static final int DEFAULT_SIZE_DP = 24;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mHeart = new Path();

    public HeartIndicator(Context context) {
        this(context, null);
    }

    public HeartIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillPaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(Color.WHITE);
        mStrokePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 1.5F);
        // Gives the fill the colour for level 0 before the first draw.
        setLevel(0);
    }

    /**
     * @param level 血压等级 0-5，见 BloodPressureUtils.getLevel
     */
    public void setLevel(int level) {
        // level must be a valid index into BloodPressureUtils.LEVEL_COLOR, whose entries are
        // colour resource ids passed to getColor.
        mFillPaint.setColor(getResources().getColor(BloodPressureUtils.LEVEL_COLOR[level]));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 24dp, e.g. 48px at density 2, plus padding on each axis.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the white outline, which straddles the path, inside
        // the view.
        float inset = mStrokePaint.getStrokeWidth();
        float l = getPaddingLeft() + inset;
        float t = getPaddingTop() + inset;
        float w = getWidth() - getPaddingRight() - inset - l;
        float h = getHeight() - getPaddingBottom() - inset - t;

        // Two lobes at the top meeting in a point at the bottom centre.
        mHeart.reset();
        // Starts at the bottom point, sweeps up the left lobe to the dip at a quarter of the
        // height, then the right lobe mirrors it back down.
        mHeart.moveTo(l + w / 2, t + h);
        mHeart.cubicTo(l - w * 0.15F, t + h * 0.55F, l + w * 0.05F, t - h * 0.1F, l + w / 2, t + h * 0.25F);
        mHeart.cubicTo(l + w * 0.95F, t - h * 0.1F, l + w * 1.15F, t + h * 0.55F, l + w / 2, t + h);
        mHeart.close();

        // Fill first, then stroke, so the outline stays on top.
        canvas.drawPath(mHeart, mFillPaint);
        canvas.drawPath(mHeart, mStrokePaint);
    }
}
