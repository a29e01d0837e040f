package com.galridex.reader.utility;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/** Gives a view (the avatar's frame) a rounded background with a border. */
public class ViewStyler {

    public static void applyCircularBorder(View view, int radiusDp, int borderDp, int borderColor) {
        float density = view.getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(radiusDp * density);
        shape.setStroke(Math.round(borderDp * density), borderColor);
        view.setBackground(shape);
    }
}
