/*
 * Image button whose background is a rounded rectangle sized from design tokens. The constructors
 * style nothing, so applyDesignTokens must be called. It passes the tokens' corner radius through
 * applyBackground to createRoundedBackground, which replaces any existing background.
 */
package com.mireto.realtimekit.ui.view

import tokens.CornerRadius
import tokens.DesignTokens
import utils.DimensionUtils
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

internal class RtkImageButton: AppCompatImageButton {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun applyBackground(designTokens: DesignTokens) {
       background = createRoundedBackground(designTokens.cornerRadius)
    }



    private fun createRoundedBackground(
        cornerRadius: CornerRadius
    ): Drawable {
        // The radius for the one-unit step, converted to pixels with this view's density.
        val radiusValue = cornerRadius.toPx(CornerRadius.DimensionUnit.ONE,
            DimensionUtils.getDensity(this))
        // The eight values are the x and y radius of each of the four corners; with no inset the
        // shape is a filled rounded rectangle.
        val shape = RoundRectShape(
            floatArrayOf(
                radiusValue, radiusValue, radiusValue, radiusValue,
                radiusValue, radiusValue, radiusValue, radiusValue
            ),
            null,
            null
        )
        return ShapeDrawable(shape)
    }


    fun applyDesignTokens(designTokens: DesignTokens) {
        applyBackground(designTokens)
    }



}
