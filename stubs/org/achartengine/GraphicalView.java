// Stand-in for achartengine (not served by any registry): the chart view, with only the members the app calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Draws a pie of the series: one slice a value, in its renderer's colour, from the start angle,
 * with the chart title above it, the values on the slices when asked, and a legend below.
 */
public class GraphicalView extends View {
    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
        setMinimumHeight((int) (240 * context.getResources().getDisplayMetrics().density));
    }

    public void repaint() {
        invalidate();
    }

    /** The sweep of slice index in degrees: its share of the series' total. */
    public float sweepOf(int index) {
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++) total += series.getValue(i);
        return total <= 0 ? 0 : (float) (360 * series.getValue(index) / total);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer.isApplyBackgroundColor()) canvas.drawColor(renderer.getBackgroundColor());
        int[] m = renderer.getMargins();
        float legendHeight = renderer.getLegendTextSize() * 1.5f;
        paint.setTextSize(renderer.getChartTitleTextSize());
        paint.setColor(renderer.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(renderer.getChartTitle(), getWidth() / 2f, m[0] + renderer.getChartTitleTextSize(), paint);
        float top = m[0] + renderer.getChartTitleTextSize() * 1.5f;
        float size = Math.min(getWidth() - m[1] - m[3], getHeight() - top - m[2] - legendHeight);
        if (size <= 0) return;
        RectF box = new RectF((getWidth() - size) / 2, top, (getWidth() + size) / 2, top + size);
        float angle = renderer.getStartAngle();
        paint.setTextSize(renderer.getLegendTextSize());
        for (int i = 0; i < series.getItemCount(); i++) {
            SimpleSeriesRenderer slice = renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount());
            float sweep = sweepOf(i);
            paint.setColor(slice.getColor());
            canvas.drawArc(box, angle, sweep, true, paint);
            float legendX = m[1] + (getWidth() - m[1] - m[3]) * (i + 0.5f) / series.getItemCount();
            canvas.drawText(series.getCategory(i), legendX, box.bottom + legendHeight, paint);
            if (renderer.isDisplayValues() && sweep > 0) {
                double mid = Math.toRadians(angle + sweep / 2);
                paint.setColor(renderer.getLabelsColor());
                canvas.drawText(String.valueOf((int) series.getValue(i)), box.centerX() + (float) Math.cos(mid) * size / 3,
                        box.centerY() + (float) Math.sin(mid) * size / 3, paint);
            }
            angle += sweep;
        }
    }
}
