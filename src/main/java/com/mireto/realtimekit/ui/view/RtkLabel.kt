/*
 * Text label that applies the theme's text style when it is constructed.
 */
package com.mireto.realtimekit.ui.view

import theme.ThemeTokens
import tokens.DesignTokens
import app.uikit.ThemeProvider
import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textview.MaterialTextView

internal class RtkLabel: MaterialTextView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        applyTextStyle(ThemeProvider.designTokens)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyTextStyle(ThemeProvider.designTokens)
    }

    /**
     * The color comes from the given tokens, but the size is always read from ThemeTokens
     * typography, whatever tokens are passed, and it is applied in sp.
     */
    fun applyTextStyle(token: DesignTokens){
        this.setTextColor(token.colors.text.primary)
        textSize= ThemeTokens.typography.fontSize.toFloat()
    }
}
