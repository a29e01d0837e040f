/*
 * Provides a LinearLayout base for control bars that only takes control bar buttons and Space
 * views as children and colours itself from design tokens. Construction reads the styled
 * attributes and uses the theme's token background unless the XML set one. applyDesignTokens later
 * repaints the background and passes the tokens to each button child.
 */
package com.mireto.realtimekit.ui.view.controlbars

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.Space
import tokens.DesignTokens
import com.galridex.reader.R.styleable as RtkStyleables
import app.uikit.ThemeProvider
import utils.AttributeReader
import com.mireto.realtimekit.ui.view.controlbarbuttons.RtkControlBarButton

open class RtkControlBarView : LinearLayout {
    /**
     * Delegates to the two-argument constructor, so attributes are read once, there.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    ) {
        initAttributes(context, attrs, defStyleAttr)
    }

    // Only control bar buttons and spacers are accepted as children; null is passed on to the parent.
    override fun addView(child: View?) {
        // Any other view type is dropped without an error, so it never appears in the layout.
        if (child == null || child is RtkControlBarButton || child is Space) {
            return super.addView(child)
        }
    }

    override fun addView(child: View?, width: Int, height: Int) {
        if (child == null || child is RtkControlBarButton || child is Space) {
            return super.addView(child, width, height)
        }
    }

    override fun addView(child: View?, index: Int) {
        if (child == null || child is RtkControlBarButton || child is Space) {
            return super.addView(child, index)
        }
    }

    private fun setBackgroundFromTokens(tokens: DesignTokens) {
        setBackgroundColor(tokens.colors.background.primary)
    }

    private fun initAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0,
    ) {
        // The one- and two-argument constructors pass 0 for defStyleAttr, so only attrs and the
        // theme supply values.
        val styledAttrs = context.obtainStyledAttributes(
            attrs,
            RtkStyleables.RtkControlBarView,
            defStyleAttr,
            defStyleRes,
        )
        try {
            // An explicit android:background in XML wins, and the token colour is only a fallback.
            if (!AttributeReader.hasValue(styledAttrs, RtkStyleables.RtkControlBarView_android_background)) {
                setBackgroundFromTokens(ThemeProvider.designTokens)
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading the attribute
            // throws.
            styledAttrs.recycle()
        }
    }

    open fun applyDesignTokens(tokens: DesignTokens) {
        // Unlike construction, this overwrites any background set in XML.
        setBackgroundFromTokens(tokens)
        updateChildrenTokens(tokens)
    }

    fun updateChildrenTokens(tokens: DesignTokens) {
        getChildCount().let {
            // Space and other non-button children fail the safe cast and are skipped, and a bar
            // with no children does nothing.
            for (i in 0 until it) {
                (getChildAt(i) as? RtkControlBarButton)?.applyDesignTokens(tokens)
            }
        }
    }
}
