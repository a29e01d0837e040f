/*
 * Base for labeled device pickers. Each constructor inflates a layout holding a label and a
 * spinner into this ConstraintLayout and sets the label from the rtk_ds_label attribute.
 * Subclasses then implement bindMeeting to fill the spinner. applyDesignTokens restyles both
 * children with state lists that dim them when disabled, and disableLabel puts the label into that
 * dimmed state.
 */
package com.mireto.realtimekit.ui.view

import android.graphics.drawable.StateListDrawable

import androidx.core.graphics.ColorUtils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.StateSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import app.participant.RealtimeKitMeeting
import tokens.CornerRadius
import tokens.DesignTokens
import app.uikit.LayoutIds
import com.galridex.reader.R.styleable as RtkStyleables
import app.uikit.ViewIds
import utils.DimensionUtils

/**
 * Two-slot composite: label [TextView] and [AppCompatSpinner], laid out with [LayoutIds.rtk_device_selector].
 * Abstract [bindMeeting] supplies device-specific adapter wiring.
 */
abstract class RtkDeviceSelector : ConstraintLayout {

	/**
	 * initViews assigns both during the base constructor, so they are ready by the time a subclass
	 * constructor body runs.
	 */
	lateinit var spinner: AppCompatSpinner
	lateinit var labelTv: TextView

	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		initViews(context, attrs, 0, 0)
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
		super(context, attrs, defStyleAttr) {
		initViews(context, attrs, defStyleAttr, 0)
	}

	abstract fun bindMeeting(meeting: RealtimeKitMeeting)

	fun applyDesignTokens(designTokens: DesignTokens) {
		labelTv.setTextColor(buildTextColorList(designTokens))
		spinner.background = buildSpinnerBackground(spinner, designTokens)
	}

	fun disableLabel() {
		labelTv.isEnabled = false
	}

	/**
	 * The disabled state maps to text.secondary at alpha 128 of 255, about half opacity, and the
	 * wildcard entry gives every other state text.primary. Order matters, since the first matching
	 * state set wins.
	 */
	private fun buildTextColorList(designTokens: DesignTokens) = ColorStateList(
		arrayOf(
			intArrayOf(-android.R.attr.state_enabled),
			StateSet.WILD_CARD,
		),
		intArrayOf(
			ColorUtils.setAlphaComponent(designTokens.colors.text.secondary, 128),
			designTokens.colors.text.primary,
		),
	)

	private fun buildSpinnerBackground(view: View, tokens: DesignTokens): Drawable =
		StateListDrawable().apply {
			val radius = tokens.cornerRadius.toPx(
				CornerRadius.DimensionUnit.ONE,
				DimensionUtils.getDensity(view),
			)

			// The disabled state is added before the wildcard because StateListDrawable picks the
			// first match; the other way round, the dimmed fill would never show.
			addState(
				intArrayOf(-android.R.attr.state_enabled),
				GradientDrawable().apply {
					setColor(ColorUtils.setAlphaComponent(tokens.colors.background.surface, 128))
					cornerRadius = radius
				},
			)

			addState(
				StateSet.WILD_CARD,
				GradientDrawable().apply {
					setColor(tokens.colors.background.surface)
					cornerRadius = radius
				},
			)
		}

	private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
		val a = context.obtainStyledAttributes(attrs, RtkStyleables.RtkDeviceSelector, defStyleAttr, defStyleRes)

		// Inflate, get views
		LayoutInflater.from(context).inflate(LayoutIds.rtk_device_selector, this, true)
		spinner = findViewById(ViewIds.spinner)
		labelTv = findViewById(ViewIds.rtk_ds_label)

		// Read attributes
		try {
			// getString returns null when the attribute is absent, which leaves labelTv empty for
			// subclasses to fill.
			val label = a.getString(RtkStyleables.RtkDeviceSelector_rtk_ds_label)
			labelTv.text = label
		} finally {
			a.recycle()
		}
	}
}
