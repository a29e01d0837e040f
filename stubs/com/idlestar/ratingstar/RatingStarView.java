// Stands in for com.idlestar:ratingstar (RatingStarView), which the registry does not serve: a row
// of five stars that shows a rating and lets the user set it by touching a star.
package com.idlestar.ratingstar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RatingStarView extends View {
    private static final int STARS = 5;
    private final Paint mFilled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEmpty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private float mRating;

    public RatingStarView(Context context, AttributeSet attrs) {
        // Only View reads the layout attributes in this stub; the library's own rsv_ attributes,
        // such as star count, colors and rating, are ignored, so every instance draws five stars
        // in these fixed colors.
        super(context, attrs);
        mFilled.setColor(Color.rgb(0xF5, 0xA6, 0x23));
        mEmpty.setColor(Color.rgb(0xC8, 0xC8, 0xC8));
        setClickable(true);
    }

    public float getRating() {
        return mRating;
    }

    public void setRating(float rating) {
        mRating = Math.max(0f, Math.min(STARS, rating));
        invalidate();
    }

    /** A touch sets the rating to the star under the finger, then the click listener runs. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float width = Math.max(1, getWidth());
            // A touch here always gives a whole star. For example, a touch at 30% of the width
            // gives 0.3 × 5 = 1.5, which rounds up to 2. The library can also work in half-star
            // steps.
            setRating((float) Math.ceil(Math.max(0f, event.getX()) / width * STARS));
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STARS;
        float r = Math.min(cell, getHeight()) / 2f;
        for (int i = 0; i < STARS; i++) {
            mStar.reset();
            for (int p = 0; p < 10; p++) {
                double a = Math.PI / 5 * p - Math.PI / 2;
                float radius = p % 2 == 0 ? r : r * 0.45f;
                float x = cell * i + cell / 2 + (float) (radius * Math.cos(a));
                float y = getHeight() / 2f + (float) (radius * Math.sin(a));
                if (p == 0) mStar.moveTo(x, y); else mStar.lineTo(x, y);
            }
            mStar.close();
            canvas.drawPath(mStar, i < Math.round(mRating) ? mFilled : mEmpty);
        }
    }
}
