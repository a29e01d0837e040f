package utils

import android.util.TypedValue

/** Checks on the kind of a styled-attribute value, so a view can tell a colour from a dimension. */
object TypedValues {
    fun isColor(value: TypedValue): Boolean =
        value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT

    fun isDimension(value: TypedValue): Boolean = value.type == TypedValue.TYPE_DIMENSION
}
