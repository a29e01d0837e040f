/*
 * Shows an error message with a retry button. Both constructors inflate the full-screen error
 * layout into this LinearLayout and color the text, background and button from the current
 * ThemeProvider tokens. showError then sets the message and replaces the retry click handler.
 */
package com.mireto.realtimekit.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.mireto.realtimekit.ui.view.button.RtkButton
import tokens.DesignTokens
import app.uikit.LayoutIds
import app.uikit.ThemeProvider
import app.uikit.ViewIds

/**
 * Full-screen error panel: message text plus an [RtkButton] that invokes the retry callback.
 *
 * [ThemeProvider.getDesignTokens] determines the colors of the text and background, and of the button via
 * [RtkButton.applyDesignTokens].
 */
internal class RtkErrorView : LinearLayout {
	private lateinit var messageTv: TextView
	private lateinit var retryButton: RtkButton

	/**
	 * Delegates to the two-argument constructor, so inflation happens once per instance.
	 */
	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		// Inflate XML
		inflate(getContext(), LayoutIds.full_screen_error, this)

		// Get views
		messageTv = findViewById(ViewIds.tvErrorMessage)
		retryButton = findViewById(ViewIds.btnRetry)

		messageTv.setTextColor(ThemeProvider.designTokens.colors.text.primary)
		setBackgroundColor(ThemeProvider.designTokens.colors.background.surface)
		applyDesignTokens(ThemeProvider.designTokens)
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
		super(context, attrs, defStyleAttr) {
		// Inflate XML
		inflate(getContext(), LayoutIds.full_screen_error, this)

		// Get views
		messageTv = findViewById(ViewIds.tvErrorMessage)
		retryButton = findViewById(ViewIds.btnRetry)

		messageTv.setTextColor(ThemeProvider.designTokens.colors.text.primary)
		setBackgroundColor(ThemeProvider.designTokens.colors.background.surface)
		applyDesignTokens(ThemeProvider.designTokens)
	}

	fun showError(errorMessage: String, onRetryClicked: () -> Unit) {
		messageTv.text = errorMessage
		// Each call replaces the previous listener, so only the latest callback runs when retry is
		// tapped.
		retryButton.setOnClickListener { onRetryClicked() }
	}

	/**
	 * Restyles only the button; the constructors set the text and background colors once.
	 */
	private fun applyDesignTokens(designTokens: DesignTokens) =
		retryButton.applyDesignTokens(designTokens)
}
