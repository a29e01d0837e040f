/*
 * Defines three button size steps, Large, Medium and Small, each bundling text metrics, minimum
 * size, content padding, corner shape and font weight for a caller to apply together. Minimum size
 * steps down 48, 40, 32dp square and corner radius 12, 10, 8dp. Medium and Small share 14sp text
 * on a 20sp line and differ only in size, padding and radius. Every getter builds its value again
 * on each read.
 */
package us.zoom.prism.compose.widgets.button

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight

internal sealed class ButtonSize {
    abstract val textSize: TextUnit
    abstract val lineHeight: TextUnit
    abstract val minSize: DpSize
    abstract val contentPadding: PaddingValues
    abstract val cornerShape: Shape
    abstract val fontWeight: FontWeight

    object Large : ButtonSize() {
        override val textSize: TextUnit
            get() = 16.sp

        override val cornerShape: Shape
            get() = RoundedCornerShape(12.dp)

        override val lineHeight: TextUnit
            get() = 24.sp

        override val minSize: DpSize
            get() = DpSize(width = 48.dp, height = 48.dp)

        /**
         * Vertical padding is zero, so height comes from minSize and the line height rather than
         * padding. Horizontal padding totals 48dp, the same as the minimum width, so when used as
         * content padding any label width adds on directly: a 60dp label gives a 108dp-wide
         * button.
         */
        override val contentPadding: PaddingValues
            get() = PaddingValues(horizontal = 24.dp, vertical = 0.dp)

        override val fontWeight: FontWeight
            get() = FontWeight.SemiBold
    }

    object Medium : ButtonSize() {
        override val textSize: TextUnit
            get() = 14.sp

        override val cornerShape: Shape
            get() = RoundedCornerShape(10.dp)

        override val lineHeight: TextUnit
            get() = 20.sp

        override val minSize: DpSize
            get() = DpSize(width = 40.dp, height = 40.dp)

        /**
         * Totals 32dp horizontally against a 40dp minimum width, so labels up to 8dp wide leave
         * the button at 40dp; a 60dp label gives 92dp.
         */
        override val contentPadding: PaddingValues
            get() = PaddingValues(horizontal = 16.dp, vertical = 0.dp)

        override val fontWeight: FontWeight
            get() = FontWeight.SemiBold
    }

    object Small : ButtonSize() {
        override val textSize: TextUnit
            get() = 14.sp

        override val cornerShape: Shape
            get() = RoundedCornerShape(8.dp)

        override val lineHeight: TextUnit
            get() = 20.sp

        override val minSize: DpSize
            get() = DpSize(width = 32.dp, height = 32.dp)

        /**
         * Totals 24dp horizontally against a 32dp minimum width; a 60dp label gives an 84dp-wide
         * button.
         */
        override val contentPadding: PaddingValues
            get() = PaddingValues(horizontal = 12.dp, vertical = 0.dp)

        override val fontWeight: FontWeight
            get() = FontWeight.SemiBold
    }
}
