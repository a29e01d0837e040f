/*
 * A plain view filled with the contrast background color, read from ThemeProvider.designTokens
 * once at construction; later token changes do not repaint an existing separator.
 */
package com.mireto.realtimekit.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.uikit.ThemeProvider

class RtkSeparatorView : View {
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : super(context, attrs) {
        this.setBackgroundColor(ThemeProvider.designTokens.colors.background.contrast)
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        this.setBackgroundColor(ThemeProvider.designTokens.colors.background.contrast)
    }
}
