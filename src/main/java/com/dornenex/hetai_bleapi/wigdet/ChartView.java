/*
 * Callers hand over data with setValue, which keeps the given collections without copying them, so
 * later changes show at the next draw; initLayout then relayouts and redraws. setCurrentPosition
 * and finger drags both move one scrollOffset, which clampScroll holds between 0 and the width of
 * all points minus the view width. onDraw derives every point position from that offset on each
 * frame, and canScrollHorizontally reports the same bounds to parents.
 */
package com.dornenex.hetai_bleapi.wigdet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Line chart of one metric that scrolls sideways. Point i sits interval pixels after point i - 1;
 * its height is value.get(xValue.get(i)) on the scale 0 .. the largest yValue, its label
 * yString.get(xValue.get(i)) is written above it and xString.get(i) under the axis.
 */
public class ChartView extends View {

    private static final int LINE_COLOR = Color.parseColor("#8A459C");
    private static final int TEXT_COLOR = Color.parseColor("#666666");
    private static final int AXIS_COLOR = Color.parseColor("#DDDDDD");

    /**
     * Keyed by the entries of xValue; a key with no value is drawn on the axis.
     */
    private Map<String, Integer> value = new HashMap<>();
    private List<String> xValue = new ArrayList<>();
    /**
     * Only its maximum is used, as the value at the top of the scale.
     */
    private List<Integer> yValue = new ArrayList<>();
    private List<String> xString = new ArrayList<>();
    private Map<String, String> yString = new HashMap<>();

    private int interval;
    /**
     * Kept so onSizeChanged can rebuild the scroll once the width is known.
     */
    private int currentPosition;
    private int scrollOffset;
    private float lastX;
    private float downX;
    private float downY;
    private int touchSlop;

    private Paint linePaint;
    private Paint textPaint;
    private Paint axisPaint;
    private float pointRadius;
    private float textHeight;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        interval = (int) (40 * density);
        pointRadius = 3 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(2 * density);

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(AXIS_COLOR);
        axisPaint.setStrokeWidth(density);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        // Full line height of the 10 sp labels; the axis and the top margin each reserve 1.5 of it
        // for text.
        textHeight = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
    }

    public void setValue(Map<String, Integer> value, List<String> xValue, List<Integer> yValue,
                         List<String> xString, Map<String, String> yString) {
        this.value = value;
        this.xValue = xValue;
        this.yValue = yValue;
        this.xString = xString;
        this.yString = yString;
    }

    /**
     * Distance in pixels between two points.
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void initLayout() {
        requestLayout();
        invalidate();
    }

    /**
     * Scrolls so that point position is the first one shown at the left edge.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        // Before layout the width is 0 and clampScroll leaves this unclamped; onSizeChanged
        // recomputes and clamps it.
        scrollOffset = position * interval;
        clampScroll();
        invalidate();
    }

    private int maxScroll() {
        // Example: 20 points at 120 px in a 1080 px view give 2400 - 1080 = 1320; content narrower
        // than the view gives 0, so it cannot scroll.
        return Math.max(0, xValue.size() * interval - getWidth());
    }

    private void clampScroll() {
        if (getWidth() > 0) {
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollOffset = currentPosition * interval;
        clampScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 100 dp plus padding unless the parent's spec limits it; width fills
        // what the parent offers.
        int height = (int) (100 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int maxY = 0;
        for (Integer y : yValue) {
            maxY = Math.max(maxY, y);
        }
        // With no values or only zeros the scale falls back to 100, which keeps the division below
        // away from zero.
        if (maxY == 0) {
            maxY = 100;
        }
        float axisY = getHeight() - getPaddingBottom() - textHeight * 1.5f;
        float top = getPaddingTop() + textHeight * 1.5f;
        canvas.drawLine(0, axisY, getWidth(), axisY, axisPaint);

        float lastPointX = 0;
        float lastPointY = 0;
        for (int i = 0; i < xValue.size(); i++) {
            String key = xValue.get(i);
            Integer v = value.get(key);
            // Each point is centred in its interval-wide slot: with interval 120 and offset 0,
            // point 2 sits at 60 + 240 = 300 px.
            float x = interval / 2f + i * interval - scrollOffset;
            // Linear from axisY (value 0) to top (value maxY): with axisY 250, top 30 and maxY 80,
            // a value of 40 lands at 250 - 220 * 40 / 80 = 140.
            float y = axisY - (axisY - top) * (v == null ? 0 : v) / maxY;
            if (i > 0) {
                canvas.drawLine(lastPointX, lastPointY, x, y, linePaint);
            }
            lastPointX = x;
            lastPointY = y;
        }
        // Second pass, so dots and labels sit on top of the line; points more than one interval
        // off screen are skipped.
        for (int i = 0; i < xValue.size(); i++) {
            String key = xValue.get(i);
            Integer v = value.get(key);
            float x = interval / 2f + i * interval - scrollOffset;
            if (x < -interval || x > getWidth() + interval) {
                continue;
            }
            float y = axisY - (axisY - top) * (v == null ? 0 : v) / maxY;
            canvas.drawCircle(x, y, pointRadius, linePaint);
            String label = yString.get(key);
            if (label != null) {
                // Baseline raised by the descent so the text's bottom clears the dot.
                canvas.drawText(label, x, y - pointRadius - textPaint.getFontMetrics().descent, textPaint);
            }
            // xString may be shorter than xValue; points past its end get no axis label.
            if (i < xString.size()) {
                canvas.drawText(xString.get(i), x, axisY + textHeight, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                // Claiming the down event is what delivers the following moves to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // A sideways drag belongs to the chart, so the pager around it must not take it.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A finger moving left makes lastX larger, raising the offset, so the content
                // follows the finger.
                scrollOffset += (int) (lastX - event.getX());
                clampScroll();
                lastX = event.getX();
                invalidate();
                return true;
            default:
                // Up and cancel are consumed too; the scroll stays where the drag left it.
                return true;
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A negative direction asks whether the content can still move back towards the first
        // point.
        return direction < 0 ? scrollOffset > 0 : scrollOffset < maxScroll();
    }
}
