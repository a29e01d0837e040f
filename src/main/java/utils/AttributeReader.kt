package utils

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.GradientDrawable
import android.view.View
import tokens.CornerRadius

/** View helpers of the UI kit: styled-attribute checks, visibility and token backgrounds. */
object AttributeReader {
    /** True when the layout set this attribute, so the view keeps it instead of the token value. */
    fun hasValue(attributes: TypedArray, index: Int): Boolean = attributes.hasValue(index)

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    /** Shows a freshly loaded image by fading it in from transparent. */
    fun fadeInImage(view: View) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(200L).start()
    }

    /** The screen orientation (1 = portrait): the setup screen opens settings as a sheet then, else as a dialog. */
    fun screenOrientation(context: Context): Int = context.resources.configuration.orientation

    /** A rounded fill of [color] with the corners of [cornerRadius]. */
    fun applyBackground(view: View, cornerRadius: CornerRadius, color: Int) {
        view.background = GradientDrawable().apply {
            setColor(color)
            this.cornerRadius = cornerRadius.toPx(CornerRadius.DimensionUnit.ONE, DimensionUtils.getDensity(view))
        }
    }
}
