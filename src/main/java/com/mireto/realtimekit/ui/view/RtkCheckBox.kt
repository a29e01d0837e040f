package com.mireto.realtimekit.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import tokens.DesignTokens
import typography.ThemeTokens
import app.uikit.ThemeProvider

/**
 * Themed [AppCompatCheckBox]: tint and label color from [ThemeProvider], plus [ThemeTokens] body typography.
 */
class RtkCheckBox : AppCompatCheckBox {

	/**
	 * Delegates so tokens are applied exactly once per construction path.
	 */
	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		applyUiTokens(ThemeProvider.getDesignTokens())
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		applyUiTokens(ThemeProvider.getDesignTokens())
	}

	fun applyUiTokens(uiTokens: DesignTokens) {
		// A single tint is used for every checked and enabled state.
		buttonTintList =
			ColorStateList.valueOf(uiTokens.colors.accent.color)

		setTextColor(uiTokens.colors.textStates.textColors.primary)

		textSize = ThemeTokens.body.fontSize

		// Null means no text transformation, so the label text is shown exactly as set.
		transformationMethod = null
	}
}
