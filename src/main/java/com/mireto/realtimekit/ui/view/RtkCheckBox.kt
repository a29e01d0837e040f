/*
 * Styles an AppCompat check box from design tokens. Each inflating constructor applies the current
 * ThemeProvider tokens, and applyUiTokens can be called again later to restyle it.
 */
package com.mireto.realtimekit.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import tokens.DesignTokens
import theme.ThemeTokens
import app.uikit.ThemeProvider

/**
 * Themed [AppCompatCheckBox]: tint and label color from [ThemeProvider], plus [ThemeTokens] body typography.
 */
class RtkCheckBox : AppCompatCheckBox {

	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		applyUiTokens(ThemeProvider.designTokens)
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		applyUiTokens(ThemeProvider.designTokens)
	}

	fun applyUiTokens(uiTokens: DesignTokens) {
		buttonTintList =
			ColorStateList.valueOf(uiTokens.colors.brand)

		setTextColor(uiTokens.colors.text.primary)

		// The textSize setter takes this value in sp.
		textSize = ThemeTokens.typography.fontSize

		// Null removes any text transformation, so the label shows exactly as set.
		transformationMethod = null
	}
}
