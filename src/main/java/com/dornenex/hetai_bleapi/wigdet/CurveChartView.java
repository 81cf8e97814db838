/*
 * Draws a line chart: grid rows labelled from 0 to maxY, column labels underneath, and for each
 * int array one smoothed curve with a dot at each value. setValue stores the data and asks for a
 * redraw, and onDraw works out the plot area again from padding and text size on every pass.
 * Height is fixed, while width comes from the parent.
 */
package com.dornenex.hetai_bleapi.wigdet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of sections rows from 0 to maxY with one smooth curve per int[] of lines, drawn in the
 * colour of the same index; labels[i] names column i and every line holds one value per column.
 */
public class CurveChartView extends View {

    private static final int GRID_COLOR = Color.parseColor("#DDDDDD");
    private static final int TEXT_COLOR = Color.parseColor("#999999");

    private String[] labels = new String[0];
    private int maxY = 100;
    private int sections = 5;
    private List<int[]> lines = new ArrayList<>();
    private List<Integer> colours = new ArrayList<>();

    private Paint gridPaint;
    private Paint textPaint;
    private Paint linePaint;
    private Paint pointPaint;
    private float pointRadius;

    public CurveChartView(Context context) {
        this(context, null);
    }

    public CurveChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        pointRadius = 3 * density;

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(GRID_COLOR);
        gridPaint.setStrokeWidth(density);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Keeps the caller's array and lists themselves, so changing them later shows only after
     * another setValue or invalidate.
     */
    public void setValue(String[] labels, int maxY, int sections, List<int[]> lines, List<Integer> colours) {
        this.labels = labels;
        this.maxY = maxY;
        this.sections = sections;
        this.lines = lines;
        this.colours = colours;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 160dp plus vertical padding, e.g. 320px at density 2; resolveSize lets an exact or
        // smaller parent size win.
        int height = (int) (160 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        // Room on the left for the text of maxY, which is the widest row label when values are not
        // negative, plus two dot radii; the bottom keeps room for the column labels.
        float left = getPaddingLeft() + textPaint.measureText(String.valueOf(maxY)) + pointRadius * 2;
        float right = getWidth() - getPaddingRight() - pointRadius * 2;
        float top = getPaddingTop() + textHeight / 2;
        float bottom = getHeight() - getPaddingBottom() - textHeight * 1.5f;

        // Rows with their values on the left, bottom row 0 and top row maxY.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= sections; i++) {
            // Row 0 is at the bottom and row sections at the top; labels use integer division, so
            // maxY 100 with 3 sections reads 0, 33, 66, 100.
            float y = bottom - (bottom - top) * i / sections;
            canvas.drawLine(left, y, right, y, gridPaint);
            canvas.drawText(String.valueOf(maxY * i / sections), left - pointRadius,
                    y - (fm.ascent + fm.descent) / 2, textPaint);
        }

        // Columns are centred in equal slots, labels under the grid.
        int columns = labels.length;
        // With labels empty, slot is 0 and no label or point is drawn. For example, left 40, right
        // 340 and three labels give a slot of 100 and centres at 90, 190 and 290.
        float slot = columns == 0 ? 0 : (right - left) / columns;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < columns; i++) {
            canvas.drawText(labels[i], left + slot * (i + 0.5f), bottom + textHeight, textPaint);
        }

        for (int l = 0; l < lines.size(); l++) {
            int[] values = lines.get(l);
            // Colours repeat when there are fewer colours than lines: two colours over three lines
            // give colours 0, 1, 0.
            int colour = colours.get(l % colours.size());
            linePaint.setColor(colour);
            pointPaint.setColor(colour);
            Path path = new Path();
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < values.length && i < columns; i++) {
                float x = left + slot * (i + 0.5f);
                // Values above maxY are drawn on the top row; with bottom 300, top 20 and maxY
                // 100, a value of 50 lands at 300 - 280 * 50 / 100 = 160.
                float y = bottom - (bottom - top) * Math.min(values[i], maxY) / maxY;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    // Control points halfway across keep the curve flat at every point.
                    float midX = (lastX + x) / 2;
                    // Both control points share one x, and their y values run from the last point
                    // to this one, so each segment moves steadily between its two points and never
                    // passes above or below both.
                    path.cubicTo(midX, lastY, midX, y, x, y);
                }
                canvas.drawCircle(x, y, pointRadius, pointPaint);
                lastX = x;
                lastY = y;
            }
            canvas.drawPath(path, linePaint);
        }
    }
}
