/*
 * A TextView movement method that catches a finger lifting over a URL link and passes that link's
 * address to the subclass's onUrlClicked, using up the event. Any other touch goes to
 * LinkMovementMethod's own handling.
 */
package com.galridex.reader.utility;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/** Lets a text's links be tapped and hands the tapped address to onUrlClicked instead of opening it. */
public abstract class UrlMovementMethod extends LinkMovementMethod {

    public abstract void onUrlClicked(String url);

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Layout layout = widget.getLayout();
            // Touch points are relative to the view, so padding is taken off and scroll added to
            // get layout coordinates. For example, x=50 with 16 px left padding and no scroll
            // gives layout x=34.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                // Only the first span at the offset is used, and super is not called, so the link
                // is not opened here.
                onUrlClicked(links[0].getURL());
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
