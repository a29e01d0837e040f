/*
 * Control-bar button that starts or stops a meeting's livestream and restyles itself from the
 * livestream state. bindMeeting registers a state listener, installs the button's own click
 * listener and refreshes the look, and each later state change refreshes it again. Detaching
 * clears the click listener and unregisters the state listener, so the button must be bound again
 * before it works after a reattach.
 */
package com.mireto.realtimekit.ui.view

import app.participant.RealtimeKitMeeting
import app.uikit.DrawableIds
import com.galridex.reader.R.string as ResourceStrings
import app.uikit.ThemeProvider

import livestream.LivestreamListener
import livestream.LivestreamState

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkControlBarButton

class RtkLivestreamToggleButton : RtkControlBarButton {
	private var meeting: RealtimeKitMeeting? = null
	private val stateListener = object : LivestreamListener {
		override fun onStateChanged(oldState: LivestreamState, newState: LivestreamState) {
			super.onStateChanged(oldState, newState)
			updateState()
		}
	}
	private val clickListener = ClickListener()

	/**
	 * Only STREAMING and IDLE change the look. Streaming shows the live icon and a red stop label,
	 * and idle shows the plain icon and label in the primary text color. STARTING and STOPPING
	 * leave the previous look in place, and nothing happens before a meeting is bound.
	 */
	private fun updateState() {
		// Copying the mutable property into a local lets the compiler smart-cast it to non-null
		// for the checks below.
		val meeting = meeting

		if (meeting != null) {
			System.out.println("RealtimeKitClient | RtkLivestreamToggleButton updateState ${meeting.getLivestreamService()?.state}")
			if (meeting.getLivestreamService().state == LivestreamState.STREAMING) {
				iconImageView.setImageTintList(
					ColorStateList.valueOf(
						Color.parseColor("#FA1624")
					)
				)
				setIconDrawable(ContextCompat.getDrawable(context, DrawableIds.livestream_live))
				labelTextView.setTextColor(Color.parseColor("#FA1624"))
				labelTextView.text = "Stop Livestream"
			} else if (meeting.getLivestreamService()
					.state == LivestreamState.IDLE
			) {
				iconImageView.setImageTintList(
					ColorStateList.valueOf(
						ThemeProvider.designTokens.colors.text.primary
					)
				)
				setIconDrawable(ContextCompat.getDrawable(context, DrawableIds.livestream))
				labelTextView.setTextColor(ThemeProvider.designTokens.colors.text.primary)
				labelTextView.text = "Livestream"
			}
		}
	}

	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

	constructor(
		context: Context,
		attrs: AttributeSet?,
		defStyleAttr: Int
	) :
			super(context, attrs, defStyleAttr)

	override fun getDefaultLabelResId(): Int = ResourceStrings.rtklivestreambutton_on_state_label

	override fun getDefaultIconResId(): Int = DrawableIds.livestream

	/**
	 * Holds the meeting, hears its livestream state changes and takes clicks from now on.
	 */
	fun bindMeeting(meeting: RealtimeKitMeeting) {
		this.meeting?.removeLivestreamEventListener(stateListener)
		this.meeting = meeting
		meeting.addLivestreamEventListener(stateListener)
		setOnClickListener(clickListener)
		updateState()
	}

	override fun onDetachedFromWindow() {
		// Calls the superclass directly to clear the click listener, so a detached button no
		// longer reacts to clicks.
		super.setOnClickListener(null)

		meeting?.removeLivestreamEventListener(stateListener)

		super.onDetachedFromWindow()
	}

	// Only the button's own click listener, or null, may be set.
	override fun setOnClickListener(listener: OnClickListener?) {
		// Any other listener is dropped silently, so outside callers cannot replace the start and
		// stop behavior.
		if (listener is ClickListener || listener == null) {
			super.setOnClickListener(listener)
		}
	}

	inner class ClickListener : OnClickListener {
		override fun onClick(view: View) {
			val currentMeeting = meeting

			if (currentMeeting != null) {
				// A click starts the stream only from IDLE and stops it only from STREAMING, so
				// clicks during STARTING or STOPPING do nothing.
				if (currentMeeting.getLivestreamService().state == LivestreamState.IDLE) {
					meeting?.getLivestreamService()?.start()
				} else {
					if (currentMeeting.getLivestreamService()
							.state == LivestreamState.STREAMING
					) {
						meeting?.getLivestreamService()?.stop()
					}
				}
			}
		}
	}
}
