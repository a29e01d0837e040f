/*
 * Holds two fixed sets of button measurements, Small and Large, as a sealed class whose objects a
 * caller selects to read text, shape, size, border and icon values together. The two sets share
 * text size, line height, font weight and border width. They differ only in corner radius (11dp vs
 * 16dp), minimum size (44dp vs 52dp square) and icon size (24dp vs 26dp).
 */
package us.zoom.prism.compose.widgets.button

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight

internal sealed class ButtonDimensions {
    abstract val textSize: TextUnit
    abstract val lineHeight: TextUnit
    abstract val minSize: DpSize
    abstract val cornerShape: Shape
    abstract val fontWeight: FontWeight
    abstract val borderWidth: Dp
    abstract val iconSize: DpSize

    object Small : ButtonDimensions() {
        override val textSize: TextUnit
            get() = 12.sp

        /**
         * A custom getter runs on every read, so each access builds a new RoundedCornerShape
         * rather than returning a stored one.
         */
        override val cornerShape: Shape
            get() = RoundedCornerShape(11.dp)

        override val lineHeight: TextUnit
            get() = 16.sp

        override val minSize: DpSize
            get() = DpSize(width = 44.dp, height = 44.dp)

        override val fontWeight: FontWeight
            get() = FontWeight.Normal

        override val borderWidth: Dp
            get() = 8.dp

        override val iconSize: DpSize
            get() = DpSize(width = 24.dp, height = 24.dp)
    }

    object Large : ButtonDimensions() {
        override val textSize: TextUnit
            get() = 12.sp

        /**
         * Same shape rule as Small: a fresh RoundedCornerShape on every read, here with the larger
         * 16dp radius.
         */
        override val cornerShape: Shape
            get() = RoundedCornerShape(16.dp)

        override val lineHeight: TextUnit
            get() = 16.sp

        override val minSize: DpSize
            get() = DpSize(width = 52.dp, height = 52.dp)

        override val fontWeight: FontWeight
            get() = FontWeight.Normal

        override val borderWidth: Dp
            get() = 8.dp

        override val iconSize: DpSize
            get() = DpSize(width = 26.dp, height = 26.dp)
    }
}
