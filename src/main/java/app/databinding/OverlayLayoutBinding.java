/*
 * Holds references to the overlay layout's frame, relative layout and text view, each set once by
 * a subclass through the constructor; the class has no inflate method of its own.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class OverlayLayoutBinding extends ViewDataBinding {

    public final FrameLayout overlayFrame;
    public final RelativeLayout overlayLayout;
    public final AppCompatTextView overlayText;


    /**
     * Views must be passed in frame, layout, text order.
     */
    protected OverlayLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
            , FrameLayout overlayFrame, RelativeLayout overlayLayout, AppCompatTextView overlayText
    ) {
        super(_bindingComponent, _root, _localFieldCount);

        this.overlayFrame = overlayFrame;
        this.overlayLayout = overlayLayout;
        this.overlayText = overlayText;
    }

}
