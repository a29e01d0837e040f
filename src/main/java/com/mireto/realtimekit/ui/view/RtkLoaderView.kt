/*
 * Full-screen loading view that inflates a layout with a progress bar, fills itself with the
 * theme's primary background color and tints the spinner with the brand color. The two inflating
 * constructors repeat the same steps, so a styling change has to be made in both.
 */
package com.mireto.realtimekit.ui.view

import app.uikit.LayoutIds
import app.uikit.ThemeProvider
import app.uikit.ViewIds

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar

class RtkLoaderView : LinearLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), LayoutIds.full_screen_loader, this)
        setBackgroundColor(ThemeProvider.designTokens.colors.background.primary)
        // indeterminateTintList tints the spinning animation, which is the part an indeterminate
        // progress bar draws.
        findViewById<ProgressBar>(ViewIds.pbLoader).indeterminateTintList =
            ColorStateList.valueOf(ThemeProvider.designTokens.colors.brand)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        inflate(getContext(), LayoutIds.full_screen_loader, this)
        setBackgroundColor(ThemeProvider.designTokens.colors.background.primary)
        findViewById<ProgressBar>(ViewIds.pbLoader).indeterminateTintList =
            ColorStateList.valueOf(ThemeProvider.designTokens.colors.brand)
    }
}
