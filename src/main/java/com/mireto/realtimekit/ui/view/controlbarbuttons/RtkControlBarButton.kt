/*
 * Builds a control bar button from an inflated layout holding an icon, a spacer, a label and a
 * progress bar inside a LinearLayout. Construction reads the styled attributes once (background,
 * label color and size, icon, text, variant, label visibility, icon padding and icon size),
 * falling back to design tokens and to the overridable default resource getters. After the
 * attributes are recycled, visibility, icon size, orientation and spacer size are applied in that
 * order. Subclasses change the background through createBackground and the default icon and label
 * through the two getters, and setProcessingState swaps the icon for the spinner while work is in
 * flight.
 */
package com.mireto.realtimekit.ui.view.controlbarbuttons

import androidx.core.graphics.ColorUtils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.StateSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Space
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import android.graphics.drawable.StateListDrawable
import tokens.CornerRadius
import tokens.DesignTokens
import uikit.DimensionIds
import app.uikit.LayoutIds
import com.galridex.reader.R.styleable as RtkStyleables
import app.uikit.ThemeProvider
import app.uikit.ViewIds
import utils.AttributeReader
import utils.DimensionUtils

/**
 * Base control bar button showing an icon with an optional label and a progress indicator
 * used while the button is processing.
 */
open class RtkControlBarButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Values of the rtk_cbb_variant attribute: 0 stacks the icon above the label, 1 puts them
         * side by side.
         */
        private const val VARIANT_VERTICAL = 0
        private const val VARIANT_HORIZONTAL = 1
        /**
         * Default spacer sizes in dp, converted to pixels by defaultIconPadding; the horizontal
         * layout gets the wider gap.
         */
        private const val DEFAULT_HORIZONTAL_PADDING_DP = 12f
        private const val DEFAULT_VERTICAL_PADDING_DP = 2f
    }

    /**
     * Bound in initViews right after inflation.
     */
    lateinit var iconImageView: AppCompatImageView
    lateinit var labelTextView: AppCompatTextView
    lateinit var iconSpace: Space
    lateinit var progressBar: ProgressBar

    /**
     * Read only in initViews; assigning these later does not by itself re-run the layout or
     * visibility code.
     */
    var variant: Int = VARIANT_VERTICAL
    var showLabel: Boolean = true
    private var iconSize: Int = 0
    private var iconPadding: Float = 0f
    private var processingState = false
    private var defaultIconResId: Int = 0
    private var defaultLabelResId: Int = 0

    init {
        // Runs inside the base constructor, so subclass overrides of createBackground and the
        // default getters run before subclass fields are initialised.
        initViews(context, attrs, defStyleAttr, 0)
    }

    /**
     * Subclasses override these to supply the fallback icon and label used when no attribute is
     * given; this class never assigns the backing fields.
     */
    open fun getDefaultIconResId(): Int = defaultIconResId

    open fun getDefaultLabelResId(): Int = defaultLabelResId

    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        // Inflating with this view as root adds the layout's views as children, so the
        // findViewById calls below resolve inside it.
        inflate(context, LayoutIds.view_rtk_controlbar_button, this)
        isClickable = true
        iconImageView = findViewById(ViewIds.imageview_rtk_controlbar_button_icon)
        labelTextView = findViewById(ViewIds.textview_rtk_controlbar_button_label)
        iconSpace = findViewById(ViewIds.space_rtk_controlbar_button_icon)
        progressBar = findViewById(ViewIds.progressbar_rtk_controlbar_button)

        val baseTa = context.obtainStyledAttributes(attrs, RtkStyleables.RtkControlBarButton, defStyleAttr, defStyleRes)
        try {
            // A background given in XML wins; otherwise the token-based createBackground result is
            // used.
            if (!AttributeReader.hasValue(baseTa, RtkStyleables.RtkControlBarButton_android_background)) {
                applyBackground(ThemeProvider.designTokens)
            }
            if (AttributeReader.hasValue(baseTa, RtkStyleables.RtkControlBarButton_android_textColor)) {
                // The -1 default never applies, because this branch runs only when the attribute
                // has a value.
                applyLabelColor(baseTa.getColor(RtkStyleables.RtkControlBarButton_android_textColor, -1))
            } else {
                applyLabelColorFromTokens(ThemeProvider.designTokens)
            }
            // Falls back to the size the inflated label already has.
            labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTa.getDimension(RtkStyleables.RtkControlBarButton_android_textSize, labelTextView.textSize))
            // Without explicit attributes, fall back to the subclass-declared default icon/label resources.
            var iconDrawable = baseTa.getDrawable(RtkStyleables.RtkControlBarButton_rtk_cbb_icon)
            if (iconDrawable == null) {
                // Any exception from the resource lookup is swallowed, leaving the icon null
                // instead of failing construction.
                try { iconDrawable = ContextCompat.getDrawable(context, getDefaultIconResId()) } catch (_: Exception) { }
            }
            setIconDrawable(iconDrawable)
            val labelText = baseTa.getString(RtkStyleables.RtkControlBarButton_android_text)
                ?: try { resources.getString(getDefaultLabelResId()) } catch (_: Exception) { null }
            setText(labelText)
            variant = baseTa.getInt(RtkStyleables.RtkControlBarButton_rtk_cbb_variant, VARIANT_VERTICAL)
            showLabel = baseTa.getBoolean(RtkStyleables.RtkControlBarButton_rtk_cbb_showText, true)
            // The variant must be read before this line because the fallback padding depends on
            // it: 12dp horizontal, 2dp vertical, so 12dp at density 2 gives 24px.
            iconPadding = baseTa.getDimension(RtkStyleables.RtkControlBarButton_rtk_cbb_iconPadding, defaultIconPadding(variant))
            // The icon size falls back to the library dimension resource, in whole pixels.
            iconSize = baseTa.getDimensionPixelSize(RtkStyleables.RtkControlBarButton_rtk_cbb_iconSize, resources.getDimensionPixelSize(DimensionIds.rtk_size_controlbar_button_icon))
        } finally { baseTa.recycle() }

        // Label visibility and layout are applied once all attributes are read.
        if (showLabel) showLabelAndSpace() else hideLabelAndSpace()
        applyIconSize(iconSize)
        applyVariantLayout(variant)
        // The spacer's params are replaced outright, with the padding on the axis of the chosen
        // variant.
        applyIconSpace(iconPadding, variant)
    }

    /**
     * Returns a [Drawable] used as the button background, with pressed, disabled and default
     * states derived from the provided [designTokens]; subclasses may override to provide a
     * different treatment (e.g., [RtkLeaveButton] overrides with only enabled/disabled states).
     */
    open fun createBackground(designTokens: DesignTokens): Drawable {
        // A StateListDrawable uses the first entry whose states match, so the order pressed,
        // disabled, wildcard matters; a wildcard added earlier would hide the other two.
        val stateListDrawable = StateListDrawable()
        // One corner radius in pixels from the tokens and the view's density, shared by all three
        // shapes.
        val radiusPx = designTokens.cornerRadius.toPx(CornerRadius.DimensionUnit.ONE, DimensionUtils.getDensity(this))

        stateListDrawable.addState(
            intArrayOf(android.R.attr.state_pressed),
            GradientDrawable().apply {
                // The pressed state draws a 1dp outline in the contrast color (3px at density 3)
                // over the normal surface fill.
                setStroke(
                    DimensionUtils.dpToPx(1f, DimensionUtils.getDensity(this@RtkControlBarButton)).toInt(),
                    designTokens.colors.background.contrast
                )
                setColor(designTokens.colors.background.surface)
                cornerRadius = radiusPx
            }
        )
        stateListDrawable.addState(
            intArrayOf(-android.R.attr.state_enabled),
            GradientDrawable().apply {
                // "Disabled" alpha using standard 50% opacity
                setColor(ColorUtils.setAlphaComponent(designTokens.colors.background.surface, 128))
                cornerRadius = radiusPx
            }
        )
        // Fallback for every other state, including enabled and not pressed.
        stateListDrawable.addState(
            StateSet.WILD_CARD,
            GradientDrawable().apply {
                setColor(designTokens.colors.background.surface)
                cornerRadius = radiusPx
            }
        )
        return stateListDrawable
    }

    fun setIconDrawable(drawable: Drawable?) {
        iconImageView.setImageDrawable(drawable)
    }

    fun setIconTint(color: Int) {
        iconImageView.setImageTintList(ColorStateList.valueOf(color))
    }

    fun setText(text: String?) {
        labelTextView.text = text
    }

    /**
     * While processing, the spinner replaces the icon and isClickable false stops touches from
     * producing clicks; false restores both. Neither branch changes isEnabled.
     */
    fun setProcessingState(processing: Boolean) {
        if (processing) {
            iconImageView.visibility = GONE
            progressBar.visibility = VISIBLE
            isClickable = false
        } else {
            iconImageView.visibility = VISIBLE
            progressBar.visibility = GONE
            isClickable = true
        }
        processingState = processing
    }

    private fun defaultIconPadding(variant: Int): Float {
        // Any variant other than HORIZONTAL gets the vertical padding.
        return if (variant == VARIANT_HORIZONTAL) {
            DimensionUtils.dpToPx(DEFAULT_HORIZONTAL_PADDING_DP, DimensionUtils.getDensity(this))
        } else {
            DimensionUtils.dpToPx(DEFAULT_VERTICAL_PADDING_DP, DimensionUtils.getDensity(this))
        }
    }

    private fun hideLabelAndSpace() {
        // The spacer is hidden with the label, so an icon-only button has no gap.
        labelTextView.visibility = GONE
        iconSpace.visibility = GONE
    }

    private fun showLabelAndSpace() {
        labelTextView.visibility = VISIBLE
        iconSpace.visibility = VISIBLE
    }


    private fun applyBackground(designTokens: DesignTokens) {
        // Replaces whatever background is set, including one given in XML.
        background = createBackground(designTokens)
    }

    private fun applyLabelColorFromTokens(designTokens: DesignTokens) {
        labelTextView.setTextColor(designTokens.colors.text.primary)
    }

    private fun applyLabelColor(color: Int) {
        labelTextView.setTextColor(color)
    }

    private fun applyIconSpace(iconPadding: Float, variant: Int) {
        when (variant) {
            // Vertical sets the spacer height to the padding, horizontal sets its width; toInt
            // truncates, so 24.6px becomes 24. Other variant values leave the spacer's params
            // unchanged.
            VARIANT_VERTICAL -> iconSpace.layoutParams = LayoutParams(0, iconPadding.toInt())
            VARIANT_HORIZONTAL -> iconSpace.layoutParams = LayoutParams(iconPadding.toInt(), 0)
        }
    }

    private fun applyIconSize(iconSize: Int) {
        // The cast holds while the icon sits directly in this LinearLayout; assigning the params
        // back triggers a new layout.
        val lp = iconImageView.layoutParams as LayoutParams
        lp.width = iconSize
        lp.height = iconSize
        iconImageView.layoutParams = lp
    }

    private fun applyVariantLayout(variant: Int) {
        // Vertical centers the children on both axes, horizontal only vertically; other values
        // leave orientation and gravity unchanged.
        when (variant) {
            VARIANT_VERTICAL -> {
                orientation = VERTICAL
                gravity = Gravity.CENTER
            }

            VARIANT_HORIZONTAL -> {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
        }
    }

    /**
     * Applies design tokens to the background, the label color and the progress bar tint.
     *
     * @param designTokens resolved design tokens from the active theme.
     */
    fun applyDesignTokens(designTokens: DesignTokens) {
        // Unlike construction, this always replaces the background and label color, even if XML
        // set them, and also tints the spinner with the primary text color.
        applyBackground(designTokens)
        applyLabelColorFromTokens(designTokens)
        progressBar.indeterminateTintList = ColorStateList.valueOf(designTokens.colors.text.primary)
    }
}
