/*
 * Header bar for a livestream that inflates a layout holding a title, a live indicator, a viewer
 * count and a clock, then paints its own background. The child views are looked up once, during
 * construction, and kept in late-initialized fields.
 */
package com.mireto.realtimekit.ui.view

import tokens.DesignTokens

import app.uikit.LayoutIds
import app.uikit.ThemeProvider
import app.uikit.ViewIds

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

class RtkLivestreamHeaderView : ConstraintLayout {
	private lateinit var title: TextView
	private lateinit var indicator: RtkLivestreamIndicator
	private lateinit var viewerCount: RtkLivestreamViewerCount
	private lateinit var timer: RtkClockView

	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		inflateViews()
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
		context,
		attrs,
		defStyleAttr
	) {
		inflateViews()
	}

	private fun applyBackground(designTokens: DesignTokens) {
		setBackgroundColor(designTokens.colors.background.secondary)
	}

	/**
	 * The tokens default to the theme provider's current tokens, read when the constructor runs.
	 * The background goes on after inflation and colors this layout itself with the secondary
	 * background color.
	 */
	private fun inflateViews(designTokens: DesignTokens = ThemeProvider.designTokens) {
		inflate(context, LayoutIds.view_rtk_livestream_header, this)
		title = findViewById(ViewIds.ls_title)
		indicator = findViewById(ViewIds.ls_indicator)
		viewerCount = findViewById(ViewIds.lv_viewer_count)
		timer = findViewById(ViewIds.ls_timer)
		applyBackground(designTokens)
	}
}
