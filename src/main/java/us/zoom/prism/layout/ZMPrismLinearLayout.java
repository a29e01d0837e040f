package us.zoom.prism.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The prism LinearLayout that prism containers such as the dialog button bar extend. */
public class ZMPrismLinearLayout extends LinearLayout {
    public ZMPrismLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
