/*
 * Paints soft shadows: drawCornerShadow fills an arc sector with a radial gradient, and
 * drawEdgeShadow fills a strip with a linear gradient, each under a caller-supplied matrix.
 * updateColors derives the three shades both gradients use. The stop arrays are static, so all
 * painters share them and each call refills them just before building its gradient. Both draw
 * methods modify the RectF they are given.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import graphics.ColorUtils;

public class ShadowPainter {

    private final Path arcPath = new Path();
    private final Paint clipPaint = new Paint();
    private final Paint colorPaint = new Paint();
    private final Paint arcPaint, rectPaint;

    private int darkColor;
    private int midColor;
    private int lightColor;

    public ShadowPainter() {
        this(Color.BLACK);
    }

    public ShadowPainter(int shadowColor) {
        updateColors(shadowColor);
        clipPaint.setColor(Color.TRANSPARENT);

        arcPaint = new Paint(Paint.DITHER_FLAG);
        arcPaint.setStyle(Paint.Style.FILL);
        rectPaint = new Paint(arcPaint);
    }

    public void drawCornerShadow(Canvas canvas, Matrix matrix, RectF rectF, int cornerRadius,
                                 float startAngle, float sweepAngle) {
        // A negative sweep builds no clipping wedge and does not grow the rect, and its colors run
        // from transparent outward to dark.
        boolean revert = sweepAngle < 0;
        Path path = arcPath;
        if (revert) {
            fourStopColors[0] = Color.TRANSPARENT;
            fourStopColors[1] = lightColor;
            fourStopColors[2] = midColor;
            fourStopColors[3] = darkColor;
        } else {
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, startAngle, sweepAngle);
            path.close();
            // The wedge path is built from the original rect, and growing the rect by cornerRadius
            // on each side then lets the gradient extend past the shape's edge.
            rectF.inset(-cornerRadius, -cornerRadius);
            fourStopColors[0] = Color.TRANSPARENT;
            fourStopColors[1] = darkColor;
            fourStopColors[2] = midColor;
            fourStopColors[3] = lightColor;
        }
        float radius = rectF.width() / 2f;
        // An empty or inverted rect gives a non-positive radius, which RadialGradient rejects.
        if (radius <= 0) {
            return;
        }
        // The shadow ring starts at the inner radius; the middle stop sits halfway to the edge
        float stop1 = 1 - cornerRadius / radius;
        // Example: a 20-wide rect with cornerRadius 10 grows to 40 wide, so the radius is 20,
        // stop1 is 0.5 and the middle stop is 0.75.
        fourStopPositions[1] = stop1;
        fourStopPositions[2] = stop1 + (1 - stop1) / 2f;

        RadialGradient gradient = new RadialGradient(rectF.centerX(), rectF.centerY(),
                radius, fourStopColors, fourStopPositions, Shader.TileMode.CLAMP);
        arcPaint.setShader(gradient);
        canvas.save();
        canvas.concat(matrix);
        // Scaling y by height/width stretches the circular gradient to the rect's aspect ratio.
        canvas.scale(1f, rectF.height() / rectF.width());
        if (!revert) {
            // Clipping out the inner wedge means only the ring beyond the original rect is
            // painted.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, clipPaint);
        }
        canvas.drawArc(rectF, startAngle, sweepAngle, true, arcPaint);
        canvas.restore();
    }

    public void drawEdgeShadow(Canvas canvas, Matrix matrix, RectF rectF, int cornerRadius) {
        // Net effect: the top moves up by cornerRadius while the bottom stays put, so top 0,
        // bottom 10 with radius 4 becomes top -4, bottom 10; the gradient then runs downward from
        // light to dark.
        rectF.bottom += cornerRadius;
        rectF.offset(0, -cornerRadius);

        threeStopColors[0] = lightColor;
        threeStopColors[1] = midColor;
        threeStopColors[2] = darkColor;

        LinearGradient gradient = new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom,
                threeStopColors, threeStopPositions, Shader.TileMode.CLAMP);
        rectPaint.setShader(gradient);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rectF, rectPaint);
        canvas.restore();
    }

    public Paint getColorPaint() {
        return colorPaint;
    }

    private static final int[] threeStopColors = new int[3];
    private static final float[] threeStopPositions = new float[]{0f, 0.5f, 1f};
    private static final int[] fourStopColors = new int[4];
    private static final float[] fourStopPositions = new float[]{0f, 0f, 0.5f, 1f};

    public void updateColors(int shadowColor) {
        // Passes alpha levels 0x44, 0x14 and 0 to ColorUtils.withAlpha for the dark, middle and
        // light shades, and colorPaint takes the dark one.
        darkColor = ColorUtils.withAlpha(shadowColor, 0x44);
        midColor = ColorUtils.withAlpha(shadowColor, 0x14);
        lightColor = ColorUtils.withAlpha(shadowColor, 0);
        colorPaint.setColor(darkColor);
    }

}
