/*
 * A rounded text toggle labeled for tab sync that starts activated. Its background is a state
 * list, so toggling isActivated switches between the primary-text fill and the surface fill
 * without rebuilding drawables. The setActivated override swaps the right-hand sync icon.
 * applyTokens rebuilds the background and also writes the tokens into ThemeProvider, which the
 * setActivated override and any other view reading ThemeProvider then use.
 */
package com.mireto.realtimekit.ui.view

import android.graphics.drawable.StateListDrawable

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.StateSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import tokens.DesignTokens
import androidx.core.graphics.drawable.DrawableCompat
import app.uikit.DrawableIds
import com.galridex.reader.R.string as ResourceStrings
import app.uikit.ThemeProvider

class RtkTabSyncToggleButton : AppCompatTextView {
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : super(context, attrs) {
        // Activating runs the setActivated override, which sets the initial ic_sync icon before
        // applyTokens builds the background.
        this.isActivated = true
        this.text = context.getString(ResourceStrings.rtk_sync_button_label)
        setTypeface(Typeface.DEFAULT)
        // This padding and the drawable padding below are raw pixel values, not scaled for screen
        // density.
        setPadding(20, 10, 20, 10)
        applyTokens(ThemeProvider.designTokens)
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        this.isActivated = true
        this.text = context.getString(ResourceStrings.rtk_sync_button_label)
        setTypeface(Typeface.DEFAULT)
        setPadding(20, 10, 20, 10)
        applyTokens(ThemeProvider.designTokens)
    }

    private fun createBackground(designTokens: DesignTokens): Drawable {
        val stateListDrawable = StateListDrawable()
        // StateListDrawable uses the first entry that matches, so the activated entry must come
        // before the wildcard, which matches any state.
        stateListDrawable.addState(
            intArrayOf(android.R.attr.state_activated),
            GradientDrawable().apply {
                this.setColor(designTokens.colors.text.primary)
                this.cornerRadius = 15f
            },
        )
        stateListDrawable.addState(
            StateSet.WILD_CARD,
            GradientDrawable().apply {
                this.setColor(designTokens.colors.background.surface)
                this.cornerRadius = 15f
            },
        )
        return stateListDrawable
    }

    fun applyTokens(designTokens: DesignTokens) {
        // Writes to the shared ThemeProvider, so tokens passed here become the ones every later
        // ThemeProvider read sees.
        ThemeProvider.designTokens = designTokens
        setBackground(createBackground(designTokens))
        setTextColor(designTokens.colors.text.primary)
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        // Both branches give text.primary, so only the icon differs between the two states.
        val color =
            if (activated) {
                ThemeProvider.designTokens.colors.text.primary
            } else {
                ThemeProvider.designTokens.colors.text.primary
            }
        val drawable =
            requireNotNull(
                ContextCompat
                    .getDrawable(
                        context,
                        if (activated) DrawableIds.ic_sync else DrawableIds.ic_sync_off,
                    ),
            )
        DrawableCompat.setTint(
            drawable,
            color,
        )
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        setCompoundDrawablePadding(10)
    }
}
