/*
 * Builds a button whose background and text color come from design tokens. Construction only reads
 * the `rtk_btn_variant` attribute into `variant`, and nothing is painted then. `applyDesignTokens`
 * paints the button: it builds one of three state-list backgrounds chosen by `variant`, then sets
 * text color and size and clears the transformation method. Each background builder computes the
 * corner radius once and adds its states in a fixed order, ending with a wildcard normal state.
 */
package com.mireto.realtimekit.ui.view.button

import android.graphics.drawable.StateListDrawable

import androidx.core.graphics.ColorUtils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.StateSet
import androidx.appcompat.widget.AppCompatButton
import com.galridex.reader.R.styleable as RtkStyleables
import theme.ThemeTokens
import tokens.CornerRadius
import tokens.DesignTokens
import utils.DimensionUtils

/**
 * Button that paints its background and text color from [DesignTokens].
 *
 * The background drawable is chosen by the `rtk_btn_variant` attribute.
 */
public open class RtkButton : AppCompatButton {

  /**
   * Reassigning this repaints nothing; the new value is used only on the next `applyDesignTokens`
   * call.
   */
  public var variant: Int = DEFAULT_VARIANT

  @JvmOverloads
  public constructor(
    context: Context,
    attrs: AttributeSet? = null,
  ) : super(context, attrs) {
    readVariant(context, attrs, 0)
  }

  public constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
  ) : super(context, attrs, defStyleAttr) {
    readVariant(context, attrs, defStyleAttr)
  }

  /**
   * Paints the background from [tokens] based on [variant].
   */
  private fun applyBackground(tokens: DesignTokens, variant: Int) {
    // Only 1 and 3 select a special background; every other value, including the default 0 and an
    // unlisted 2, falls through to the stroked background.
    val drawable = when (variant) {
      VARIANT_TEXT -> createTextBackground(tokens)
      VARIANT_SOLID -> createSolidBackground(tokens)
      else -> createStrokedBackground(tokens)
    }
    setBackground(drawable)
  }

  /**
   * Sets the text color from [tokens].
   */
  private fun applyTextColor(tokens: DesignTokens) {
    setTextColor(tokens.colors.text.primary)
  }

  /**
   * Builds a state-list background that paints the fill from
   * the solid colors with the rounded-corner radius.
   */
  private fun createSolidBackground(tokens: DesignTokens): Drawable {
    val stateList = StateListDrawable()
    // One radius, converted with the view's density, is shared by every state shape so the corners
    // match across states.
    val cornerRadiusPx = tokens.cornerRadius.toPx(
      CornerRadius.DimensionUnit.ONE,
      DimensionUtils.getDensity(this),
    )

    // Disabled state
    val shape = GradientDrawable()
    shape.setColor(ColorUtils.setAlphaComponent(tokens.colors.brand, 0x80))
    shape.setCornerRadius(cornerRadiusPx)
    // A negative state id matches only when the view lacks that state, so this shape is used while
    // disabled; alpha 0x80 is 128/255, about half opacity.
    stateList.addState(intArrayOf(-android.R.attr.state_enabled), shape)

    // Normal state
    val normalShape = GradientDrawable()
    normalShape.setColor(tokens.colors.brand)
    normalShape.setCornerRadius(cornerRadiusPx)
    // `StateListDrawable` uses the first entry whose states match, so the wildcard must be added
    // last or it would hide the entries above it.
    stateList.addState(StateSet.WILD_CARD, normalShape)
    return stateList
  }

  /**
   * Builds a state-list background from the outline colors and the
   * rounded-corner radius, with a stroke in the focused state.
   */
  private fun createStrokedBackground(tokens: DesignTokens): StateListDrawable {
    val stateList = StateListDrawable()
    val cornerRadiusPx = tokens.cornerRadius.toPx(
      CornerRadius.DimensionUnit.ONE,
      DimensionUtils.getDensity(this),
    )

    // Pressed state
    val pressedShape = GradientDrawable()
    pressedShape.setColor(tokens.colors.background.contrast)
    pressedShape.setCornerRadius(cornerRadiusPx)
    // Because pressed is added first, a pressed button that is also focused or disabled shows this
    // shape, without the focus stroke.
    stateList.addState(intArrayOf(android.R.attr.state_pressed), pressedShape)

    // Disabled state
    val disabledShape = GradientDrawable()
    disabledShape.setColor(ColorUtils.setAlphaComponent(tokens.colors.background.contrast, 0x80))
    disabledShape.setCornerRadius(cornerRadiusPx)
    stateList.addState(intArrayOf(-android.R.attr.state_enabled), disabledShape)

    // Focused state
    val focusedShape = GradientDrawable()
    focusedShape.setColor(tokens.colors.background.contrast)
    // The stroke width is cut to whole pixels by `toInt()`, and its color uses alpha 0x7A,
    // 122/255, slightly under half opacity.
    focusedShape.setStroke(
      DimensionUtils.dpToPx(
        FOCUS_STROKE_WIDTH_DP,
        DimensionUtils.getDensity(this),
      ).toInt(),
      ColorUtils.setAlphaComponent(tokens.colors.background.contrast, 0x7A),
    )
    focusedShape.setCornerRadius(cornerRadiusPx)
    // Focus comes after disabled, so a disabled button that has focus shows the disabled shape
    // with no stroke.
    stateList.addState(intArrayOf(android.R.attr.state_focused), focusedShape)

    // Normal state
    val normalShape = GradientDrawable()
    normalShape.setColor(tokens.colors.background.contrast)
    normalShape.setCornerRadius(cornerRadiusPx)
    stateList.addState(StateSet.WILD_CARD, normalShape)
    return stateList
  }

  /**
   * Builds a state-list background from the text colors and the
   * rounded-corner radius.
   */
  private fun createTextBackground(tokens: DesignTokens): Drawable {
    val stateList = StateListDrawable()
    val cornerRadiusPx = tokens.cornerRadius.toPx(
      CornerRadius.DimensionUnit.ONE,
      DimensionUtils.getDensity(this),
    )

    // Pressed state
    val pressedShape = GradientDrawable()
    // In the text variant, the pressed shape uses the surface color while the normal and disabled
    // shapes use the primary background.
    pressedShape.setColor(tokens.colors.background.surface)
    pressedShape.setCornerRadius(cornerRadiusPx)
    stateList.addState(intArrayOf(android.R.attr.state_pressed), pressedShape)

    // Disabled state
    val disabledShape = GradientDrawable()
    disabledShape.setColor(ColorUtils.setAlphaComponent(tokens.colors.background.primary, 0x80))
    disabledShape.setCornerRadius(cornerRadiusPx)
    stateList.addState(intArrayOf(-android.R.attr.state_enabled), disabledShape)

    // Normal state
    val normalShape = GradientDrawable()
    normalShape.setColor(tokens.colors.background.primary)
    normalShape.setCornerRadius(cornerRadiusPx)
    stateList.addState(StateSet.WILD_CARD, normalShape)
    return stateList
  }

  /**
   * Reads the `rtk_btn_variant` styleable into [variant].
   */
  private fun readVariant(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
    val typedArray = context.obtainStyledAttributes(
      attrs,
      RtkStyleables.RtkButton,
      defStyleAttr,
      0,
    )
    try {
      // When the attribute is not set in XML or the style, this falls back to the default variant,
      // which gives the stroked background.
      variant = typedArray.getInt(
        RtkStyleables.RtkButton_rtk_btn_variant,
        DEFAULT_VARIANT,
      )
    } finally {
      // Recycling in `finally` returns the typed array even when reading the attribute throws.
      typedArray.recycle()
    }
  }

  public fun applyDesignTokens(designTokens: DesignTokens) {
    applyBackground(designTokens, variant)
    applyTextColor(designTokens)
    // The one-argument `setTextSize` treats the value as scaled pixels (sp).
    setTextSize(ThemeTokens.typography.fontSize)
    // Setting null removes any transformation, such as all-caps from the theme, so the text
    // appears as given.
    setTransformationMethod(null)
  }

  public companion object {
    private const val DEFAULT_VARIANT = 0
    private const val VARIANT_TEXT = 1
    private const val VARIANT_SOLID = 3
    private const val FOCUS_STROKE_WIDTH_DP = 4f
  }
}
