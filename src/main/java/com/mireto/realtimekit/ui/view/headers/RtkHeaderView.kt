/*
 * ConstraintLayout base for headers whose background comes from the theme's design tokens unless
 * the XML sets android:background; subclasses extend applyDesignTokens to theme their own
 * children.
 */
package com.mireto.realtimekit.ui.view.headers

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.galridex.reader.R.styleable as RtkStyleables
import app.uikit.ThemeProvider

import tokens.DesignTokens

import utils.AttributeReader

open class RtkHeaderView : ConstraintLayout {
  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    applyStyledAttributes(context, attrs, 0, 0)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    applyStyledAttributes(context, attrs, defStyleAttr, 0)
  }

  /**
   * Reads the styled attributes for this view and applies the primary background color from
   * ThemeProvider only when no android:background value is present.
   */
  private fun applyStyledAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
    val styledAttributes: TypedArray =
      context.obtainStyledAttributes(
        attrs,
        RtkStyleables.RtkHeaderView,
        defStyleAttr,
        defStyleRes,
      )
    try {
      if (
        !AttributeReader.hasValue(styledAttributes, RtkStyleables.RtkHeaderView_android_background)
      ) {
        setBackgroundFromTokens(ThemeProvider.designTokens)
      }
    } finally {
      // Recycled in finally, so the TypedArray is released even if reading it throws.
      styledAttributes.recycle()
    }
  }

  fun setBackgroundFromTokens(designTokens: DesignTokens) {
    setBackgroundColor(designTokens.colors.background.primary)
  }

  open fun applyDesignTokens(designTokens: DesignTokens) {
    setBackgroundFromTokens(designTokens)
  }
}
