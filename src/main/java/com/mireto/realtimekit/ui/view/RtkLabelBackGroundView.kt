/*
 * Styles a bold text label on a rounded, filled background built from theme tokens. Both inflating
 * constructors call applyStyle, so the look is set at construction, and the single-argument
 * constructor reaches it through the two-argument one.
 */
package com.mireto.realtimekit.ui.view

import theme.ThemeTokens
import utils.Dimens

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

internal class RtkLabelBackGroundView : AppCompatTextView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyStyle()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        applyStyle()
    }

    fun applyStyle() {
        val gradientDrawable = GradientDrawable()
        with(ThemeTokens) {
            gradientDrawable.cornerRadius = Dimens.dpToPx(cornerRadius.of(10))
            gradientDrawable.setColor(labelColors().background())
            // The stroke takes the fill color, so the border blends into the fill. Its width goes
            // through the same dp-to-pixel step as the radius and is truncated to an Int.
            gradientDrawable.setStroke(
                Dimens.dpToPx(strokeWidth().of(10)).toInt(),
                labelColors().background()
            )
        }
        background = gradientDrawable

        setTextColor(ThemeTokens.labelColors().text())
        setTypeface(Typeface.DEFAULT_BOLD)
    }
}
