/*
 * Microphone icon for one participant, showing the on or off icon from the participant's
 * audio-enabled flag. It starts with the off icon and recomputes the icon on bind and on attach.
 * It also refreshes the icon whenever the participant listener reports a hand-raise change. The
 * listener is removed on detach and added again on attach.
 */
package com.mireto.realtimekit.ui.view

import app.host.ParticipantListener
import app.participant.Participant
import app.uikit.DrawableIds

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class RtkParticipantAudioIndicator : AppCompatImageView {
	private var participant: Participant? = null
	private val listener = object : ParticipantListener {
		override fun onParticipantHandRaiseChanged(participant: Participant, raised: Boolean) {
			super.onParticipantHandRaiseChanged(participant, raised)
			updateIcon()
		}

	}

	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		setImageResource(DrawableIds.ic_mic_off)
	}

	constructor(
		context: Context,
		attrs: AttributeSet?,
		defStyleAttr: Int
	) : super(context, attrs, defStyleAttr) {
		setImageResource(DrawableIds.ic_mic_off)
	}

	fun bindParticipant(participant: Participant) {
		this.participant?.removeUpdateListener(listener)
		this.participant = participant.also {
			// Removing before adding means that binding the same participant again does not
			// register the listener twice.
			it.removeUpdateListener(listener)
			it.addUpdateListener(listener)
		}
		updateIcon()
	}

	fun updateIcon() {
		// With no participant bound, the icon falls back to mic off.
		val isMicOn = this.participant?.isAudioEnabled() ?: false
        if(isMicOn) {
            setImageResource(DrawableIds.ic_mic)
        } else {
            setImageResource(DrawableIds.ic_mic_off)
        }
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		this.participant?.let {
			it.removeUpdateListener(listener)
			it.addUpdateListener(listener)
		}
		updateIcon()
	}

	override fun onDetachedFromWindow() {
		this.participant?.removeUpdateListener(listener)
		super.onDetachedFromWindow()
	}
}
