/*
 * An open, rounded tag text view with a tinted left icon that switches between a surface fill and
 * a brand fill. Constructors call the overridable applyTokens, so subclass overrides run while the
 * base constructor is still executing. setSelected and setUnSelected each build a fresh background
 * from ThemeProvider.designTokens.
 */
package com.mireto.realtimekit.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import tokens.DesignTokens
import androidx.core.graphics.drawable.DrawableCompat
import app.uikit.DrawableIds
import app.uikit.ThemeProvider

open class RtkTagTextView : AppCompatTextView {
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

    open fun applyTokens(uiTokens: DesignTokens) {
        val drawable =
            android.graphics.drawable.GradientDrawable().apply {
                setColor(uiTokens.colors.background.surface)
                cornerRadius = 15f
            }
        setPadding(20, 10, 20, 10)
        setBackground(drawable)

        val iconDrawable = requireNotNull(ContextCompat.getDrawable(context, DrawableIds.ic_plugin_24))
        DrawableCompat.setTint(
            iconDrawable,
            uiTokens.colors.text.primary,
        )
        setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null)
        setCompoundDrawablePadding(10)
        setTextColor(uiTokens.colors.text.primary)
        setTypeface(Typeface.DEFAULT)
        // This replaces the surface drawable set above with one built from ThemeProvider tokens,
        // so the final fill does not come from uiTokens.
        setUnSelected()
    }

    /**
     * Takes no argument, so it overloads View.setSelected rather than overriding it. It changes
     * only the background, not the view's selected state.
     */
    fun setSelected() {
        val drawable =
            android.graphics.drawable.GradientDrawable().apply {
                setColor(ThemeProvider.designTokens.colors.brand)
                cornerRadius = 15f
            }
        setPadding(20, 10, 20, 10)
        setBackground(drawable)
    }

    fun setUnSelected() {
        val drawable =
            android.graphics.drawable.GradientDrawable().apply {
                setColor(ThemeProvider.designTokens.colors.background.surface)
                cornerRadius = 15f
            }
        setPadding(20, 10, 20, 10)
        setBackground(drawable)
    }
}
