/*
 * Shows a live badge only while a meeting's livestream is streaming or stopping, and hides it
 * otherwise. The view starts gone, and bindMeeting applies the current state at once. A listener
 * registered on the meeting then keeps visibility in step with later state changes. Detaching
 * removes the listener but keeps the meeting reference, so a later attach can register it again.
 */
package com.mireto.realtimekit.ui.view

import app.participant.RealtimeKitMeeting
import app.uikit.LayoutIds
import app.uikit.ViewIds

import livestream.LivestreamListener
import livestream.LivestreamState

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

class RtkLivestreamIndicator : LinearLayout {
	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		inflate(getContext(), LayoutIds.livestream_indicator, this)
		visibility = GONE
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
		context,
		attrs,
		defStyleAttr
	) {
		inflate(getContext(), LayoutIds.livestream_indicator, this)
		visibility = GONE
	}

	private var boundMeeting: RealtimeKitMeeting? = null

	private val livestreamListener = object : LivestreamListener {
		override fun onStateChanged(oldState: LivestreamState, newState: LivestreamState) {
			super.onStateChanged(oldState, newState)
			// Any other state hides the badge, for example IDLE or STARTING.
			visibility = when (newState) {
				LivestreamState.STREAMING, LivestreamState.STOPPING -> VISIBLE
				else -> GONE
			}
		}
	}

	// Binds the meeting again, as onDetachedFromWindow released its listener.
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		boundMeeting?.let { bindMeeting(it) }
	}

	override fun onDetachedFromWindow() {
		boundMeeting?.removeLivestreamEventListener(livestreamListener)
		super.onDetachedFromWindow()
	}

	fun bindMeeting(meeting: RealtimeKitMeeting) {
		findViewById<TextView>(ViewIds.tvLive).setTextColor(Color.parseColor("#FA1624"))
		// Unregistering from the previously bound meeting first means that, after a rebind, the
		// old meeting no longer calls into this view.
		boundMeeting?.removeLivestreamEventListener(livestreamListener)
		boundMeeting = meeting
		meeting.addLivestreamEventListener(livestreamListener)
		// As an expression without an else branch, this when must name every LivestreamState, so
		// the enum holds just these four values.
		visibility = when (meeting.getLivestreamService().state) {
			LivestreamState.IDLE, LivestreamState.STARTING -> GONE
			LivestreamState.STREAMING, LivestreamState.STOPPING -> VISIBLE
		}
	}
}
