/*
 * A Material checkbox that loads background and text attributes through two helpers when it is
 * built, then applies checkbox styling from the same attributes and default style. Later
 * background-resource and text-appearance changes go through those same helpers, so they are
 * handled the same way as the inflated values. Below API 30 the accessibility node is made
 * non-checkable, and the checked state is appended to the spoken text instead.
 */
package us.zoom.prism.checkbox

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.accessibility.AccessibilityNodeInfo
import androidx.annotation.AttrRes
import androidx.core.widget.TextViewCompat
import com.google.android.material.checkbox.MaterialCheckBox
import us.zoom.proguard.BackgroundHelper
import us.zoom.proguard.CheckBoxStyler
import us.zoom.proguard.TextHelper
import us.zoom.videomeetings.R

public class ZMPrismCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = R.attr.ZMPrismCheckBoxStyle
) : MaterialCheckBox(
    context,
    attrs,
    defStyleAttr
) {
    /**
     * These initializers run before the init block because Kotlin runs initializers in declaration
     * order, so both helpers exist when their attributes are loaded.
     */
    private val backgroundHelper = BackgroundHelper(this)
    private val textHelper = TextHelper(this)

    init {
        backgroundHelper.loadAttributes(
            attrs,
            defStyleAttr
        )
        textHelper.loadAttributes(
            attrs,
            defStyleAttr
        )
        // The styler runs after both helpers have loaded their attributes.
        CheckBoxStyler.apply(this, attrs, defStyleAttr)
    }

    /**
     * Starts from the indeterminate string and replaces it only for unchecked or checked. Any
     * other state, such as 2, keeps the indeterminate text.
     */
    private val buttonStateDescription: String
        get() {
            var buttonStateDescriptionId: Int =
                com.google.android.material.R.string.mtrl_checkbox_state_description_indeterminate
            when (checkedState) {
                STATE_UNCHECKED -> {
                    buttonStateDescriptionId =
                        com.google.android.material.R.string.mtrl_checkbox_state_description_unchecked
                }

                STATE_CHECKED -> {
                    buttonStateDescriptionId =
                        com.google.android.material.R.string.mtrl_checkbox_state_description_checked
                }

                else -> {}
            }
            return resources.getString(buttonStateDescriptionId)
        }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo?) {
        super.onInitializeAccessibilityNodeInfo(info)
        // Below API 30 the checked state is read out as part of the node text.
        if (
            info != null
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.R
        ) {
            // Clearing checkable leaves the appended description as the node's only report of the
            // state.
            info.isCheckable = false
            val buttonStateDescription = buttonStateDescription
            val existingText = text
            // For the label "Mute", this gives "Mute, " followed by the state description. For
            // null or empty text, it gives the description alone.
            info.text = if (existingText
                    ?.isEmpty()
                    ?.not()
                    ?: false
            ) {
                "${existingText}, $buttonStateDescription"
            } else {
                buttonStateDescription
            }
        }
    }

    override fun setBackgroundResource(resId: Int) {
        // Super is not called, so the helper alone applies the resource.
        backgroundHelper.applyBackgroundResource(resId)
    }

    override fun setLineHeight(lineHeight: Int) {
        TextViewCompat.setLineHeight(
            this,
            lineHeight
        )
    }

    override fun setTextAppearance(resId: Int) {
        super.setTextAppearance(resId)
        // The platform appearance is applied first, then the helper's handling of the same
        // resource.
        textHelper.applyTextAppearance(resId)
    }

    public companion object {
        /**
         * These values match the MaterialCheckBox checked-state values that the getter above
         * compares against.
         */
        public const val STATE_UNCHECKED: Int = 0
        public const val STATE_CHECKED: Int = 1
        public const val STATE_INDETERMINATE: Int = 2
    }
}
