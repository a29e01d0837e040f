/*
 * Centres large translucent text and turns the canvas about the view's centre before TextView
 * draws.
 */
package com.galridex.reader.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/** A faint watermark text drawn corner to corner across the view. */
public class CustomDiagonalTextView extends AppCompatTextView {

    public CustomDiagonalTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(0x40808080);
        setTextSize(22);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // atan2(height, width) is the diagonal's angle: a 300 by 300 view turns by -45 degrees, so
        // the text rises from lower left to upper right.
        canvas.rotate((float) -Math.toDegrees(Math.atan2(getHeight(), getWidth())), getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
