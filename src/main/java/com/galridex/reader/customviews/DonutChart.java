/*
 * Draws three arcs with one paint, recolouring it before each, laid end to end clockwise from the
 * top; setDonutChartIndexes stores the two sweeps and redraws.
 */
package com.galridex.reader.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A donut of three arcs: correct (green) and incorrect (red) sweeps in degrees, the rest skipped (grey). */
public class DonutChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int correctSweep, incorrectSweep;

    public DonutChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
    }

    public void setDonutChartIndexes(int correctSweep, int incorrectSweep) {
        this.correctSweep = correctSweep;
        this.incorrectSweep = incorrectSweep;
        invalidate();
    }

    public int getCorrectSweep() { return correctSweep; }
    public int getIncorrectSweep() { return incorrectSweep; }

    @Override
    protected void onDraw(Canvas canvas) {
        // The box is inset by the full stroke width so the ring's outer edge stays inside the
        // view.
        float inset = paint.getStrokeWidth();
        RectF box = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(0xFF4CAF79);
        canvas.drawArc(box, -90, correctSweep, false, paint);
        paint.setColor(0xFFEB5054);
        canvas.drawArc(box, -90 + correctSweep, incorrectSweep, false, paint);
        paint.setColor(0xFFD6D6D6);
        // Grey takes whatever the first two leave: correct 180 and incorrect 90 give green from
        // -90 to 90, red from 90 to 180 and grey from 180 to 270.
        canvas.drawArc(box, -90 + correctSweep + incorrectSweep, 360 - correctSweep - incorrectSweep, false, paint);
    }
}
