/*
 * Single-line view that shows the bound meeting's title. At construction it reads the layout
 * attributes for background, text color and text style. It applies a theme default only where the
 * layout left that attribute unset. applyDesignTokens later repaints the background and text color
 * from the given tokens, overriding any layout values. The bold style is applied only at
 * construction.
 */
package com.mireto.realtimekit.ui.view

import app.participant.RealtimeKitMeeting
import com.galridex.reader.R.styleable as RtkStyleables
import app.uikit.ThemeProvider

import tokens.CornerRadius
import tokens.DesignTokens

import utils.AttributeReader
import utils.DimensionUtils

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class RtkMeetingTitleView : AppCompatTextView {
	private var meeting: RealtimeKitMeeting? = null

	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		applyAttributes(context, attrs, 0)
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
		context,
		attrs,
		defStyleAttr
	) {
		applyAttributes(context, attrs, defStyleAttr)
	}

	private fun applyBackground(designTokens: DesignTokens) {
		GradientDrawable().also { drawable ->
			val backgroundColor = designTokens.colors.background.secondary
			// The corner radius token is converted to pixels for the unit ONE, using this view's
			// display density.
			val radius = designTokens.cornerRadius.toPx(CornerRadius.DimensionUnit.ONE, DimensionUtils.getDensity(this))
			drawable.setColor(backgroundColor)
			drawable.cornerRadius = radius
			background = drawable
		}
	}

	private fun applyBoldStyle() {
		// Keeps the current typeface family and only switches its style to bold.
		setTypeface(typeface, Typeface.BOLD)
	}

	private fun applyTextColor(designTokens: DesignTokens) {
		val textColor = designTokens.colors.text.primary
		setTextColor(textColor)
	}

	private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
		setSingleLine(true)

		context.obtainStyledAttributes(
			attrs,
			RtkStyleables.RtkMeetingTitleView,
			defStyleAttr,
			0
		).also { a ->
			try {
				// The styled attributes are recycled in finally, so the TypedArray is released
				// even if applying a default throws.
				if (!AttributeReader.hasValue(a, RtkStyleables.RtkMeetingTitleView_android_background)) {
					applyBackground(ThemeProvider.designTokens)
				}
				if (!AttributeReader.hasValue(a, RtkStyleables.RtkMeetingTitleView_android_textColor)) {
					applyTextColor(ThemeProvider.designTokens)
				}
				if (!AttributeReader.hasValue(a, RtkStyleables.RtkMeetingTitleView_android_textStyle)) {
					applyBoldStyle()
				}
			} finally {
				a.recycle()
			}
		}
	}

	fun bindMeeting(meeting: RealtimeKitMeeting) {
		this.meeting = meeting
		// The title is read once, when the meeting is bound. No listener is registered, so a later
		// title change needs another bindMeeting call.
		text = meeting.participantService.meetingTitle
	}

	fun applyDesignTokens(designTokens: DesignTokens) {
		applyBackground(designTokens)
		applyTextColor(designTokens)
	}

	override fun onDetachedFromWindow() {
		meeting = null
		super.onDetachedFromWindow()
	}
}
