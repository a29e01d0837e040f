/*
 * Control bar button with a fixed "more" icon and label that only keeps a reference to a meeting,
 * set by bindMeeting and cleared when the view leaves the window.
 */
package com.mireto.realtimekit.ui.view.controlbarbuttons

import android.content.Context
import android.util.AttributeSet
import app.participant.RealtimeKitMeeting
import app.uikit.DrawableIds
import com.galridex.reader.R.string as ResourceStrings

class RtkMoreToggleButton : RtkControlBarButton {

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr)

    private var meeting:RealtimeKitMeeting? = null

    override fun getDefaultIconResId(): Int = DrawableIds.ic_more

    override fun getDefaultLabelResId(): Int = ResourceStrings.rtkmoretogglebutton_label
    fun bindMeeting(meeting: RealtimeKitMeeting) {
        this.meeting = meeting
    }

    public override fun onDetachedFromWindow() {
        // Because the reference is dropped here, the meeting must be bound again if the view is
        // reattached.
        this.meeting = null
        super.onDetachedFromWindow()
    }
}
