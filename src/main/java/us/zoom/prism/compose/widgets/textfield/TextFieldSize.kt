/*
 * Holds the two text-field size presets as fixed sets of minimum height, padding, icon and text
 * metrics and corner shape; zmTextFieldTextStyle reads the text size, weight and line height from
 * them. Every property is a getter, so each read of contentPadding or cornerRadius builds a new
 * PaddingValues or RoundedCornerShape.
 */
package us.zoom.prism.compose.widgets.textfield

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

sealed class TextFieldSize {
    abstract val minHeight: Dp
    abstract val contentPadding: PaddingValues
    abstract val iconSize: Dp
    abstract val lineHeight: TextUnit
    abstract val textSize: TextUnit
    abstract val fontWeight: FontWeight
    abstract val cornerRadius: Shape

    /**
     * Minimum height equals one line plus vertical padding at the default font scale: 24 + 12 + 12
     * = 48.
     */
    object Large : TextFieldSize() {
        override val minHeight: Dp get() = 48.dp
        override val contentPadding: PaddingValues get() = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
        override val textSize: TextUnit get() = 16.sp
        override val fontWeight: FontWeight get() = FontWeight.Normal
        override val iconSize: Dp get() = 20.dp
        override val lineHeight: TextUnit get() = 24.sp
        override val cornerRadius: Shape get() = RoundedCornerShape(10.dp)
    }

    /**
     * Text and icon metrics match Large. Only the minimum height, vertical padding and corner
     * radius shrink, and 24 + 8 + 8 = 40 keeps the same line-plus-padding rule.
     */
    object Small : TextFieldSize() {
        override val minHeight: Dp get() = 40.dp
        override val contentPadding: PaddingValues get() = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
        override val textSize: TextUnit get() = 16.sp
        override val fontWeight: FontWeight get() = FontWeight.Normal
        override val iconSize: Dp get() = 20.dp
        override val lineHeight: TextUnit get() = 24.sp
        override val cornerRadius: Shape get() = RoundedCornerShape(8.dp)
    }
}
