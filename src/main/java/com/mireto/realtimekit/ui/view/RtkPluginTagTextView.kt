/*
 * A tag text view with a plugin icon on its left, tinted to the primary text color.
 */
package com.mireto.realtimekit.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import tokens.DesignTokens
import androidx.core.graphics.drawable.DrawableCompat
import app.uikit.DrawableIds

class RtkPluginTagTextView : RtkTagTextView {
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : super(context, attrs)

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr)

    /**
     * Runs from the base constructors in place of the base version. The background and padding
     * come only from setUnSelected, which reads ThemeProvider.designTokens rather than uiTokens,
     * and the typeface is left as it was.
     */
    override fun applyTokens(uiTokens: DesignTokens) {
        val drawable = requireNotNull(ContextCompat.getDrawable(context, DrawableIds.ic_plugin_24))
        DrawableCompat.setTint(
            drawable,
            uiTokens.colors.text.primary,
        )
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        setCompoundDrawablePadding(10)
        setTextColor(uiTokens.colors.text.primary)
        setUnSelected()
    }
}
