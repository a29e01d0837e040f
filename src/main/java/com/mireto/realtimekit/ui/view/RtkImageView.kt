/*
 * Image view that styles itself from the current theme tokens as soon as it is built.
 */
package com.mireto.realtimekit.ui.view

import tokens.DesignTokens
import app.uikit.ThemeProvider
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class RtkImageView : AppCompatImageView {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // Initial default styling.
        applyTokens(ThemeProvider.designTokens)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyTokens(ThemeProvider.designTokens)
    }

    /**
     * Fits the image inside the bounds without upscaling and tints it with the primary text color;
     * calling it again restyles the view with other tokens.
     */
    fun applyTokens(uiTokens: DesignTokens) {
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageTintList=ColorStateList.valueOf(uiTokens.colors.text.primary)
    }
}
