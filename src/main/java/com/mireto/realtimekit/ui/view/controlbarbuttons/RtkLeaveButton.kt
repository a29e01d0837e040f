/*
 * Shows a leave button in the danger color that opens LeaveCallDialog for the bound meeting when
 * tapped. Its background has only a disabled and a default state. bindMeeting stores the meeting,
 * installs the click listener and enables the button; detaching removes the listener.
 */
package com.mireto.realtimekit.ui.view.controlbarbuttons

import androidx.core.graphics.ColorUtils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.StateSet
import android.view.View
import app.meeting.ui.LeaveCallDialog
import android.graphics.drawable.StateListDrawable
import app.participant.RealtimeKitMeeting
import tokens.CornerRadius
import tokens.DesignTokens
import app.uikit.DrawableIds
import com.galridex.reader.R.string as ResourceStrings
import utils.DimensionUtils

class RtkLeaveButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RtkControlBarButton(context, attrs, defStyleAttr) {

    /**
     * Must be assigned before the dialog opens; the click listener that reads it is installed only
     * after bindMeeting assigns it.
     */
    private lateinit var meeting: RealtimeKitMeeting

    private val clickListener = OnClickListener { showLeaveDialog(it) }

    /**
     * Returns constants only, because the base constructor calls these before this class's fields
     * exist.
     */
    override fun getDefaultIconResId() = DrawableIds.ic_leave_call_24
    override fun getDefaultLabelResId() = ResourceStrings.rtkleavebutton_label

    override fun createBackground(designTokens: DesignTokens): Drawable {
        val stateListDrawable = StateListDrawable()
        val radiusPx = designTokens.cornerRadius.toPx(CornerRadius.DimensionUnit.ONE, DimensionUtils.getDensity(this))
        // Disabled comes before the wildcard because the first matching entry wins; there is no
        // pressed entry. Alpha 128 of 255 gives about half opacity.
        stateListDrawable.addState(
            intArrayOf(-android.R.attr.state_enabled),
            GradientDrawable().apply {
                setColor(ColorUtils.setAlphaComponent(designTokens.colors.danger, 128))
                cornerRadius = radiusPx
            }
        )
        stateListDrawable.addState(
            StateSet.WILD_CARD,
            GradientDrawable().apply {
                setColor(designTokens.colors.danger)
                cornerRadius = radiusPx
            }
        )
        return stateListDrawable
    }

    fun bindMeeting(meeting: RealtimeKitMeeting) {
        this.meeting = meeting
        // Replaces any listener set before binding.
        setOnClickListener(clickListener)
        updateEnabledState()
    }

    private fun showLeaveDialog(anchor: View) {
        // Builds a new dialog on each tap from the current context and meeting.
        LeaveCallDialog(context, meeting).show()
    }

    private fun updateEnabledState() {
        // Leaving is always allowed, whatever the camera state or meeting type.
        isEnabled = true
    }

    override fun onDetachedFromWindow() {
        // With the listener cleared on detach, a reattached button does nothing on tap until
        // bindMeeting runs again.
        setOnClickListener(null)
        super.onDetachedFromWindow()
    }
}
