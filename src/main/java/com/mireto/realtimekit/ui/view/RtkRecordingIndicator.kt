/*
 * Shows a recording icon and label only while a meeting is recording. Each constructor inflates
 * the layout into this horizontal, centered container and looks up the icon and label once.
 * setMeeting moves the recording listener onto the new meeting and sets visibility from its
 * current state; after that, each state change shows or hides the view. Detaching drops both the
 * listener and the meeting, so a reattached indicator stays as it was until setMeeting is called
 * again.
 */
package com.mireto.realtimekit.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import tokens.DesignTokens
import app.participant.RealtimeKitMeeting
import app.recording.RecordingState
import app.recording.RecordingStateListener
import app.uikit.LayoutIds
import app.uikit.ThemeProvider
import app.uikit.ViewIds

class RtkRecordingIndicator : LinearLayout {
    /**
     * These fields are non-null with no initializer, so every constructor must assign both;
     * applyTokens relies on them.
     */
    private var labelView: TextView
    private var iconView: ImageView

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : super(context, attrs) {
        View.inflate(context, LayoutIds.view_rtk_recording_indicator, this)
        this.orientation = HORIZONTAL
        this.gravity = Gravity.CENTER
        iconView =
            findViewById<ImageView>(ViewIds.imageview_rtk_recording_indicator)
        labelView =
            findViewById<TextView>(ViewIds.textview_rtk_recording_indicator)
        applyTokens(ThemeProvider.designTokens)
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        View.inflate(context, LayoutIds.view_rtk_recording_indicator, this)
        this.orientation = HORIZONTAL
        this.gravity = Gravity.CENTER
        iconView =
            findViewById<ImageView>(ViewIds.imageview_rtk_recording_indicator)
        labelView =
            findViewById<TextView>(ViewIds.textview_rtk_recording_indicator)
        applyTokens(ThemeProvider.designTokens)
    }

    private var meeting: RealtimeKitMeeting? = null

    private val stateListener =
        object : RecordingStateListener {
            override fun onStateChanged(
                oldState: RecordingState,
                newState: RecordingState,
            ) {
                super.onStateChanged(oldState, newState)
                // STOPPING keeps the view shown until the state leaves it; every other state hides
                // it.
                when (newState) {
                    RecordingState.RECORDING,
                    RecordingState.STOPPING,
                    -> setVisible(true)

                    else -> setVisible(false)
                }
            }
        }

    private fun setVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden indicator takes no space in its parent.
        visibility = if (visible) VISIBLE else GONE
    }

    private fun updateVisibility() {
        meeting?.let {
            // Unlike the listener, only RECORDING shows the view here, so a meeting bound while it
            // is STOPPING starts hidden.
            if (it.recordingService.state == RecordingState.RECORDING) {
                setVisible(true)
            } else {
                setVisible(false)
            }
        }
    }

    fun setMeeting(meeting: RealtimeKitMeeting) {
        // Removing the listener from the previous meeting first stops an old meeting from toggling
        // this view.
        this.meeting?.removeRecordingEventListener(stateListener)
        this.meeting = meeting
        this.meeting?.addRecordingEventListener(stateListener)
        updateVisibility()
    }

    fun applyTokens(designTokens: DesignTokens) {
        // Icon tint and label text share colors.text.primary.
        iconView.imageTintList = ColorStateList.valueOf(designTokens.colors.text.primary)
        labelView.setTextColor(designTokens.colors.text.primary)
    }

    override fun onDetachedFromWindow() {
        meeting?.removeRecordingEventListener(stateListener)
        meeting = null
        super.onDetachedFromWindow()
    }
}
