/*
 * Builds a tooltip through chained setters that each return the same instance, then show() turns
 * the stored settings into a PopupWindow below the anchor. The text, shadow and hide settings are
 * read only when show() builds the popup, so later setter calls do not change a popup already
 * shown.
 */
package com.galridex.reader.customviews;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A short message in a rounded bubble shown next to a view, closing on a tap or after a delay. */
public class ViewTooltip {

    public enum Position { BOTTOM }

    private final Activity activity;
    private final View anchor;
    /**
     * This drawable becomes the label's background, so color() and corner() shape the bubble
     * directly; it starts black against the white text that show() sets.
     */
    private final GradientDrawable bubble = new GradientDrawable();
    private boolean autoHide;
    private long hideAfterMs;
    private boolean clickToHide;
    private boolean shadow = true;
    private CharSequence text = "";

    private ViewTooltip(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
        bubble.setColor(Color.BLACK);
    }

    public static ViewTooltip on(Activity activity, View anchor) {
        return new ViewTooltip(activity, anchor);
    }

    public ViewTooltip autoHide(boolean autoHide, long hideAfterMs) {
        this.autoHide = autoHide;
        this.hideAfterMs = hideAfterMs;
        return this;
    }

    public ViewTooltip color(int color) {
        bubble.setColor(color);
        return this;
    }

    public ViewTooltip corner(int cornerPx) {
        bubble.setCornerRadius(cornerPx);
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    /** The bubble is placed below the anchor, the only position the screens use. */
    public ViewTooltip position(Position position) {
        return this;
    }

    public ViewTooltip withShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    public ViewTooltip text(CharSequence text) {
        this.text = text;
        return this;
    }

    public PopupWindow show() {
        TextView label = new TextView(activity);
        // 12 dp in pixels: at density 2.0 this gives 24 px of padding on each side, and the shadow
        // elevation below uses half of it, 12 px.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        label.setTextColor(Color.WHITE);
        label.setText(text);
        label.setBackground(bubble);
        PopupWindow popup = new PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setElevation(shadow ? padding / 2f : 0f);
        if (clickToHide) {
            label.setOnClickListener(v -> popup.dismiss());
        }
        // While the activity is finishing nothing is shown, but the popup is still built and
        // returned.
        if (!activity.isFinishing()) {
            popup.showAsDropDown(anchor);
        }
        if (autoHide) {
            // The dismiss is posted on the label, so it runs on the UI thread after hideAfterMs;
            // when autoHide is false, hideAfterMs is ignored.
            label.postDelayed(popup::dismiss, hideAfterMs);
        }
        return popup;
    }
}
