/*
 * Single-line text view showing how many participants a meeting has. At construction it applies
 * the theme background and secondary text color wherever the layout leaves them unset. bindMeeting
 * sets the text from the meeting room service and registers a listener that rewrites it on each
 * participants update. Detaching unregisters the listener and drops the meeting, after which any
 * updates that still arrive are ignored.
 */
package com.mireto.realtimekit.ui.view

import app.host.ParticipantEventListener
import app.host.RoomParticipants
import app.participant.RealtimeKitMeeting
import com.galridex.reader.R.string as ResourceStrings
import com.galridex.reader.R.styleable as RtkStyleables
import app.uikit.ThemeProvider

import tokens.DesignTokens

import utils.AttributeReader
import utils.DimensionUtils

import tokens.CornerRadius

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class RtkParticipantCountView : AppCompatTextView {
	private var meeting: RealtimeKitMeeting? = null
	private val listener = object : ParticipantEventListener {
		override fun onParticipantsUpdated(participants: RoomParticipants) {
			super.onParticipantsUpdated(participants)
			// Once onDetachedFromWindow has cleared the meeting reference, this check makes later
			// updates do nothing.
			if (meeting != null) {
				updateText(participants)
			}
		}
	}

	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		applyAttributes(context, attrs, 0)
	}

	constructor(
		context: Context,
		attrs: AttributeSet?,
		defStyleAttr: Int
	) : super(context, attrs, defStyleAttr) {
		applyAttributes(context, attrs, defStyleAttr)
	}

	private fun applyBackground(designTokens: DesignTokens) {
		GradientDrawable().also { drawable ->
			val backgroundColor = designTokens.colors.background.secondary
			val radius = designTokens.cornerRadius.toPx(CornerRadius.DimensionUnit.ONE, DimensionUtils.getDensity(this))
			drawable.setColor(backgroundColor)
			drawable.cornerRadius = radius
			background = drawable
		}
	}

	private fun applyTextColor(designTokens: DesignTokens) {
		val textColor = designTokens.colors.text.secondary
		setTextColor(textColor)
	}

	private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
		setSingleLine(true)

		context.obtainStyledAttributes(
			attrs,
			RtkStyleables.RtkParticipantCountView,
			defStyleAttr,
			0
		).also { a ->
			try {
				if (!AttributeReader.hasValue(a, RtkStyleables.RtkParticipantCountView_android_background)) {
					applyBackground(ThemeProvider.designTokens)
				}
				if (!AttributeReader.hasValue(a, RtkStyleables.RtkParticipantCountView_android_textColor)) {
					applyTextColor(ThemeProvider.designTokens)
				}
			} finally {
				a.recycle()
			}
		}
	}

	private fun updateText(participants: RoomParticipants) {
		val count = participants.participantCount
		// A count of exactly 1 picks the singular string, and every other value, 0 included, picks
		// the plural one. For example, 1 gives the singular label and 5 gives the plural, both
		// formatted with the number.
		val text = if (count == 1) {
			context.getString(
				ResourceStrings.rtkparticipantcountview_label,
				count
			)
		} else {
			context.getString(
				ResourceStrings.rtkparticipantcountview_label_plural,
				count,
			)
		}
		setText(text)
	}

	fun bindMeeting(meeting: RealtimeKitMeeting) {
		this.meeting?.removeParticipantsEventListener(listener)
		this.meeting = meeting.also {
			it?.addParticipantsEventListener(listener)
		}
		// The meeting room service is passed where RoomParticipants is expected, so the first text
		// comes from the same participantCount that later updates use.
		updateText(meeting.meetingRoomService)
	}

	/**
	 * Replaces the background and text color with the given tokens, whatever the layout attributes
	 * set.
	 */
	fun applyDesignTokens(designTokens: DesignTokens) {
		applyBackground(designTokens)
		applyTextColor(designTokens)
	}

	override fun onDetachedFromWindow() {
		meeting?.also {
			it.removeParticipantsEventListener(listener)
		}
		this.meeting = null
		super.onDetachedFromWindow()
	}
}
