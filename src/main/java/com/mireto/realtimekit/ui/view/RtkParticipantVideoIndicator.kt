package com.mireto.realtimekit.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.host.ParticipantListener
import app.participant.Participant
import app.uikit.DrawableIds

class RtkParticipantVideoIndicator : AppCompatImageView {

    /**
     * Assigned only in setParticipant, which is also the only place the listener is registered, so
     * updateIcon never runs before it is set.
     */
    private lateinit var participant: Participant

    private val participantListener = object : ParticipantListener {
        override fun onParticipantMuteChanged(participant: Participant, isVideoEnabled: Boolean) {
            super.onParticipantMuteChanged(participant, isVideoEnabled)
            updateIcon()
        }
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : super(context, attrs) {
        // Shows the video-off icon until a participant is bound.
        setImageResource(DrawableIds.ic_video_off)
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        setImageResource(DrawableIds.ic_video_off)
    }

    private fun updateIcon() {
        if (participant.isScreenShareEnabled()) {
            setImageResource(DrawableIds.ic_video)
        } else {
            setImageResource(DrawableIds.ic_video_off)
        }
    }

    fun setParticipant(participant: Participant) {
        this.participant = participant
        // Removing first keeps repeated calls with the same participant from registering the
        // listener twice.
        participant.removeUpdateListener(participantListener)
        participant.addUpdateListener(participantListener)
        updateIcon()
    }
}
