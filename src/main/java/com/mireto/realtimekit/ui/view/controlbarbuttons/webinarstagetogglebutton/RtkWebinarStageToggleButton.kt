package com.mireto.realtimekit.ui.view.controlbarbuttons.webinarstagetogglebutton

import android.content.Context
import android.util.AttributeSet
import com.galridex.reader.widget.RaiseHandButton

/**
 * The webinar control bar's stage toggle: the webinar viewer's raise-hand button (ask for the stage,
 * cancel the request, join once accepted, leave), bound by the bar only while it shows it.
 */
class RtkWebinarStageToggleButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RaiseHandButton(context, attrs, defStyleAttr)
