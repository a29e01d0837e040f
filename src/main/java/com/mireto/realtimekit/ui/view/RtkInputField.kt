/*
 * Text input field that takes its background, colors and padding from the theme tokens when
 * constructed; applyTokens can restyle it later.
 */
package com.mireto.realtimekit.ui.view

import tokens.DesignTokens
import utils.AttributeReader
import utils.Dimens
import app.uikit.ThemeProvider
import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

internal class RtkInputField : TextInputEditText {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        applyTokens(ThemeProvider.designTokens)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyTokens(ThemeProvider.designTokens)
    }

    fun applyTokens(uiTokens: DesignTokens) {
        // Gives the field a rounded background in the primary background color, built by
        // AttributeReader from the tokens' corner radius.
        AttributeReader.applyBackground(this,uiTokens.cornerRadius, uiTokens.colors.background.primary)
        setTextColor(uiTokens.colors.text.primary)
        setHintTextColor(uiTokens.colors.text.secondary)
        // Sets 16dp of padding left and right and 8dp top and bottom, converted to pixels.
        setPadding(
            Dimens.dpToPx(16),
            Dimens.dpToPx(8),
            Dimens.dpToPx(16),
            Dimens.dpToPx(8)
        )

    }
}
