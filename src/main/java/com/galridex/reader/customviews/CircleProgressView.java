/*
 * Draws a progress ring in three passes: a full rim circle, a bar arc from the top whose sweep
 * follows value over maxValue, and centred text. The plain setters store a value and redraw. The
 * colour setters rebuild all three paints through setupPaints, which the constructor also calls
 * before any colour is set.
 */
package com.galridex.reader.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise to value/maxValue, with a text in its middle. */
public class CircleProgressView extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int barColor, rimColor, unitColor;
    private float maxValue = 100f;
    private float value;
    private String text = "";

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPaints();
    }

    public void setMaxValue(float maxValue) { this.maxValue = maxValue; invalidate(); }
    public void setValue(float value) { this.value = value; invalidate(); }
    /** Sets the value the ring shows; the ring is drawn at once. */
    public void setValueAnimated(float value) { setValue(value); }
    public float getValue() { return value; }
    public void setBarColor(int color) { barColor = color; setupPaints(); }
    public void setRimColor(int color) { rimColor = color; setupPaints(); }
    public void setUnitColor(int color) { unitColor = color; setupPaints(); }
    public void setText(String text) { this.text = text; invalidate(); }
    public String getText() { return text; }

    public void setupPaints() {
        float stroke = 6 * getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setColor(barColor);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(rimColor);
        // A unit colour of 0 means none was set, so the text falls back to opaque black; bar and
        // rim have no such fallback and draw transparent until given a colour.
        textPaint.setColor(unitColor == 0 ? 0xFF000000 : unitColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The box is inset by the whole stroke width while a stroke straddles its path, so half a
        // stroke of margin stays around the ring.
        float inset = barPaint.getStrokeWidth();
        RectF box = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(box, 0, 360, false, rimPaint);
        // The sweep starts at -90 degrees (twelve o'clock) and is capped at one full turn: value
        // 150 of 100 draws 360 degrees, value 25 of 100 draws 90.
        canvas.drawArc(box, -90, 360 * Math.min(1f, value / maxValue), false, barPaint);
        // ascent is negative and descent positive, so subtracting their mean centres the glyphs:
        // ascent -13 and descent 3 put the baseline 5 px below the middle.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
