/*
 * Shows an image that can be pinch-zoomed and dragged by applying a single Matrix to the
 * ImageView. On first measure at zoom 1 the drawable is scaled to fit and centred, and the fitted
 * size is kept in contentWidth and contentHeight. Every touch goes first to the
 * ScaleGestureDetector, whose listener may rescale the matrix. The drag handling then pans it, and
 * the result is pushed to the view. After each scale or pan, constrainTranslation pulls the
 * translation back, so oversized content leaves no gap at the edges and undersized content stays
 * inside the view.
 */
package com.community.activities;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomImageView extends AppCompatImageView {
    public interface ScaleCallback {
        void onZoomChanged(float currentZoom);
    }

    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    private ScaleCallback scaleCallback;

    /**
     * 0 is idle, 1 is one-finger drag and 2 is pinch zoom. Moves only pan in mode 1, so a pinch
     * stops panning until a new ACTION_DOWN.
     */
    private int touchMode = 0;
    private final PointF lastTouch = new PointF();
    private final PointF downPoint = new PointF();

    /**
     * Zoom relative to the fitted size, kept between 1 and maxZoom by onScale. onMeasure only
     * refits while it is exactly 1.
     */
    private float currentZoom = 1.0f;
    private float maxZoom = 3.0f;
    private int viewWidth, viewHeight;
    private int lastMeasuredWidth;
    private int lastMeasuredHeight;
    private float contentWidth, contentHeight; // fitted image size in view space

    /**
     * Reused scratch array for Matrix.getValues in constrainTranslation.
     */
    private float[] matrixValues;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Makes the view clickable so the performClick issued on a short tap counts as a click.
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();
        matrixValues = new float[9];

        setImageMatrix(matrix);
        setScaleType(ImageView.ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                PointF curr = new PointF(event.getX(), event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(curr);
                        downPoint.set(lastTouch);
                        touchMode = 1; // drag
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            float dx = curr.x - lastTouch.x;
                            float dy = curr.y - lastTouch.y;
                            // Uses the scaled content size. Before the first fit, content size is
                            // 0, which blocks panning on both axes.
                            float fixTransX = axisDelta(dx, viewWidth, contentWidth * currentZoom);
                            float fixTransY = axisDelta(dy, viewHeight, contentHeight * currentZoom);
                            matrix.postTranslate(fixTransX, fixTransY);
                            constrainTranslation();
                            lastTouch.set(curr.x, curr.y);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchMode = 0;
                        // The cast truncates, so a movement of 2.9 px counts as 2 and still passes
                        // the under-3 tap test.
                        int xDiff = (int) Math.abs(curr.x - downPoint.x);
                        int yDiff = (int) Math.abs(curr.y - downPoint.y);
                        if (xDiff < 3 && yDiff < 3) {
                            performClick();
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 0;
                        break;
                }
                // Pushes the updated matrix to the view and redraws after every event. The
                // listener returns true to consume the whole gesture.
                setImageMatrix(matrix);
                invalidate();
                return true;
            }
        });
    }

    /**
     * Returns 0 when the scaled content fits on this axis, so a small image cannot be dragged
     * sideways. Otherwise the finger delta passes through unchanged.
     */
    private float axisDelta(float d, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            // explicitly disable movement on that axis
            return 0f;
        }
        return d;
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2; // zoom mode
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor();
            float oldZoom = currentZoom;
            // Clamps the zoom and recomputes the step so the matrix matches. For example, at zoom
            // 2.8 with factor 1.2 the zoom would be 3.36, so it becomes 3 and the step becomes
            // 3/2.8 ≈ 1.071.
            currentZoom *= scale;

            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                scale = maxZoom / oldZoom;
            } else if (currentZoom < 1f) {
                currentZoom = 1f;
                scale = 1f / oldZoom;
            }

            // Determine anchor: view center when content fits on either axis, else focus point
            boolean fitsWidth = contentWidth * currentZoom <= viewWidth;
            boolean fitsHeight = contentHeight * currentZoom <= viewHeight;

            // Apply scale about anchor
            if (!fitsWidth && !fitsHeight) {
                // Scales about the fingers only when the content overflows both axes. Otherwise it
                // scales about the view centre, which is found with integer division.
                matrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
            } else {
                matrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
            }

            if (scaleCallback != null) {
                scaleCallback.onZoomChanged(currentZoom);
            }

            // The callback sees the new zoom before the translation is corrected.
            constrainTranslation();
            return true;
        }
    }

    /**
     * Reads the current translation and shifts the matrix by the amount computeBoundedShift
     * returns for each axis. Nothing changes when both shifts are 0.
     */
    private void constrainTranslation() {
        matrix.getValues(matrixValues);
        float tx = matrixValues[Matrix.MTRANS_X];
        float ty = matrixValues[Matrix.MTRANS_Y];

        float adjustX = computeBoundedShift(tx, viewWidth, contentWidth * currentZoom);
        float adjustY = computeBoundedShift(ty, viewHeight, contentHeight * currentZoom);

        if (adjustX != 0 || adjustY != 0) {
            matrix.postTranslate(adjustX, adjustY);
        }
    }

    /**
     * Allowed translation is [viewSize - contentSize, 0] when the content is larger than the view,
     * and [0, viewSize - contentSize] when it is smaller. For example, with a view of 1000,
     * content of 1500 and translation -600, the bound is -500, so it returns 100. With content of
     * 800 and translation 250, the bound is 200, so it returns -50.
     */
    private float computeBoundedShift(float trans, float viewSize, float contentSize) {
        float minBound = viewSize - contentSize;
        float maxBound = 0f;
        if (contentSize <= viewSize) {
            minBound = 0f;
            maxBound = viewSize - contentSize;
        }
        if (trans < minBound) {
            return -trans + minBound;
        }
        if (trans > maxBound) {
            return -trans + maxBound;
        }
        return 0f;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the sizes from the measure specs, not from the measured dimensions.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        boolean sizeChanged = lastMeasuredWidth != viewWidth || lastMeasuredHeight != viewHeight;
        // Runs only when the size actually changed and neither side is 0.
        if (sizeChanged && viewWidth != 0 && viewHeight != 0) {
            lastMeasuredWidth = viewWidth;
            lastMeasuredHeight = viewHeight;
            if (currentZoom == 1f) {
                Drawable d = getDrawable();
                if (d == null || d.getIntrinsicWidth() == 0 || d.getIntrinsicHeight() == 0) return;
                int imgW = d.getIntrinsicWidth();
                int imgH = d.getIntrinsicHeight();
                // Fits the whole image. For example, a 2000x1000 image in a 1080x1920 view gets
                // scale min(0.54, 1.92) = 0.54, giving 1080x540 centred with originY = 690 and
                // content 1080x540.
                float scale = Math.min(viewWidth / (float) imgW, viewHeight / (float) imgH);
                matrix.setScale(scale, scale);
                float scaledH = imgH * scale;
                float scaledW = imgW * scale;
                float redundantY = viewHeight - scaledH;
                float redundantX = viewWidth - scaledW;
                float originX = redundantX / 2f;
                float originY = redundantY / 2f;
                matrix.postTranslate(originX, originY);
                // Equals the scaled image size, because each side has the same margin.
                contentWidth = viewWidth - 2 * originX;
                contentHeight = viewHeight - 2 * originY;
                setImageMatrix(matrix);
            }
            constrainTranslation();
        }
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setScaleCallBack(ScaleCallback cb) {
        this.scaleCallback = cb;
    }
}
