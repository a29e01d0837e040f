package com.galridex.reader.dyteViews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkControlBarButton

/**
 * A control bar button with a count badge beside its icon, for what came in while its panel was
 * closed (chat messages, polls). A count of 0 or less hides the badge.
 */
class NotifyingControlBarButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RtkControlBarButton(context, attrs, defStyleAttr) {

    private val badge = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = 10f
        gravity = Gravity.CENTER
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.RED)
        }
        visibility = GONE
    }

    init {
        // Right after the icon, so the badge sits between the icon and the label.
        val iconParent = iconImageView.parent as ViewGroup
        iconParent.addView(badge, iconParent.indexOfChild(iconImageView) + 1)
    }

    fun setNotificationCount(count: Int) {
        if (count > 0) {
            badge.text = count.toString()
            badge.visibility = VISIBLE
        } else {
            badge.visibility = GONE
        }
    }
}
