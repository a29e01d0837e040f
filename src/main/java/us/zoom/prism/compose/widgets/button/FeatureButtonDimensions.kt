/*
 * Gives three fixed feature button sizes whose minimum size and corner radius match ButtonSize's
 * Small, Medium and Large steps: 32, 40 and 48dp square with 8, 10 and 12dp corners. In each, the
 * icon is half the button's minimum side: 16dp in 32dp, 20dp in 40dp and 24dp in 48dp. At minimum
 * size and centered, that leaves 8, 10 and 12dp on each side.
 */
package us.zoom.prism.compose.widgets.button

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

internal sealed class FeatureButtonDimensions {
    abstract val minSize: DpSize
    abstract val cornerShape: Shape
    abstract val iconSize: DpSize

    object Small : FeatureButtonDimensions() {
        override val minSize: DpSize
            get() = DpSize(width = 32.dp, height = 32.dp)

        override val cornerShape: Shape
            get() = RoundedCornerShape(8.dp)

        override val iconSize: DpSize
            get() = DpSize(width = 16.dp, height = 16.dp)
    }

    object Medium : FeatureButtonDimensions() {
        override val minSize: DpSize
            get() = DpSize(width = 40.dp, height = 40.dp)

        override val cornerShape: Shape
            get() = RoundedCornerShape(10.dp)

        override val iconSize: DpSize
            get() = DpSize(width = 20.dp, height = 20.dp)
    }

    object Large : FeatureButtonDimensions() {
        override val minSize: DpSize
            get() = DpSize(width = 48.dp, height = 48.dp)

        override val cornerShape: Shape
            get() = RoundedCornerShape(12.dp)

        override val iconSize: DpSize
            get() = DpSize(width = 24.dp, height = 24.dp)
    }

}
