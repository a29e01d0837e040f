/*
 * Styles a text view as a round, brand-colored badge for a peer's initials, using the global
 * design tokens at construction. applyTokens can be called again to restyle it.
 */
package com.mireto.realtimekit.ui.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import tokens.DesignTokens
import app.uikit.ThemeProvider

class RtkPeerInitialsTextView : AppCompatTextView {
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : super(context, attrs) {
        applyTokens(ThemeProvider.designTokens)
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        applyTokens(ThemeProvider.designTokens)
    }

    fun applyTokens(uiTokens: DesignTokens) {
        val drawable = GradientDrawable()
        // 9999 is more than half of any practical view side, so GradientDrawable clamps the radius
        // and the short sides become full semicircles.
        drawable.cornerRadius = 9999f
        drawable.setColor(uiTokens.colors.brand)
        setBackground(drawable)
        setTextColor(uiTokens.colors.text.primary)
        setTypeface(Typeface.DEFAULT_BOLD)
    }
}
