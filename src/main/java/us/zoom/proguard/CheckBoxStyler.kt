package us.zoom.proguard

import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.core.widget.CompoundButtonCompat
import com.google.android.material.checkbox.MaterialCheckBox

/**
 * Tints a prism checkbox's box with the prism colours (primary when checked, border otherwise)
 * unless its attributes give a buttonTint of their own.
 */
object CheckBoxStyler {
    private const val PRIMARY = 0xFF0B5CFF.toInt()
    private const val BORDER = 0xFFC1C6CC.toInt()
    private const val DISABLED = 0xFFB7BDC4.toInt()

    fun apply(checkBox: MaterialCheckBox, attrs: AttributeSet?, defStyleAttr: Int) {
        val a = checkBox.context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.buttonTint), defStyleAttr, 0)
        val hasTint = a.hasValue(0)
        a.recycle()
        if (hasTint) return
        CompoundButtonCompat.setButtonTintList(
            checkBox,
            ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(),
                ),
                intArrayOf(DISABLED, PRIMARY, BORDER),
            ),
        )
    }
}
