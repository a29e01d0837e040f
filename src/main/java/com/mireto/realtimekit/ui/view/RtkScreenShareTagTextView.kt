/*
 * A tag text view with a screen-share icon on its left, tinted to the primary text color.
 */
package com.mireto.realtimekit.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import tokens.DesignTokens
import androidx.core.graphics.drawable.DrawableCompat
import app.uikit.DrawableIds

class RtkScreenShareTagTextView : RtkTagTextView {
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
     * Replaces the base applyTokens without calling it or setUnSelected. This view therefore gets
     * no rounded background, padding or typeface from the tag styling; only the icon, its spacing
     * and the text color are set.
     */
    override fun applyTokens(uiTokens: DesignTokens) {
        val drawable = requireNotNull(ContextCompat.getDrawable(context, DrawableIds.ic_screen_share))
        DrawableCompat.setTint(
            drawable,
            uiTokens.colors.text.primary,
        )
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        setCompoundDrawablePadding(10)
        setTextColor(uiTokens.colors.text.primary)
    }
}
