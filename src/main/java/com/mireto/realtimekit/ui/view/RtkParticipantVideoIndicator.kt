/*
 * Shows a camera-on or camera-off icon for one participant and keeps it current while the view is
 * attached. setParticipant stores the participant, moves the listener onto it and redraws. Each
 * mute callback redraws through updateIcon, which reads the participant again rather than using
 * the callback's flag. The attach and detach hooks add and remove the same listener, so a view
 * that leaves and rejoins the window keeps updating without a new setParticipant call.
 */
package com.mireto.realtimekit.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.host.ParticipantListener
import app.participant.Participant
import app.participant2.LocalParticipant
import app.uikit.DrawableIds

class RtkParticipantVideoIndicator : AppCompatImageView {

    /**
     * Assigned only in setParticipant; the listener is registered only once it is set, so
     * updateIcon never runs before it is set.
     */
    private lateinit var participant: Participant

    /**
     * This is one shared instance, and every add and remove passes this same object, so a removal
     * on detach or on a switch matches the earlier add.
     */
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
        // Until a participant is set, the icon shows video off.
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
        // A remote peer reports its camera through isScreenShareEnabled; its isVideoEnabled tells
        // whether it is pinned. The local participant reports its camera through isVideoEnabled.
        val videoOn = if (participant is LocalParticipant) participant.isVideoEnabled() else participant.isScreenShareEnabled()
        if (videoOn) {
            setImageResource(DrawableIds.ic_video)
        } else {
            setImageResource(DrawableIds.ic_video_off)
        }
    }

    fun setParticipant(participant: Participant) {
        // Detaches from the previous participant before switching, so the old one stops driving
        // this icon.
        if (::participant.isInitialized) this.participant.removeUpdateListener(participantListener)
        this.participant = participant
        // Removing first means a second setParticipant with the same participant does not add a
        // duplicate registration.
        participant.removeUpdateListener(participantListener)
        participant.addUpdateListener(participantListener)
        updateIcon()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (::participant.isInitialized) {
            participant.removeUpdateListener(participantListener)
            participant.addUpdateListener(participantListener)
            // Redraws on reattach because mute changes made while detached were not heard.
            updateIcon()
        }
    }

    override fun onDetachedFromWindow() {
        if (::participant.isInitialized) participant.removeUpdateListener(participantListener)
        super.onDetachedFromWindow()
    }
}
