/*
 * Draws a 20 dp close icon whose accessibility description is the string given to the constructor.
 */
package us.zoom.prism.compose.widgets.dialog

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import us.zoom.proguard.PrismIconId
import us.zoom.proguard.PrismIconPainter
import androidx.compose.material3.Icon

internal class ZMFullScreenDialogDismissIcon(
    private val dismissIconDes: String,
) {
    /**
     * As a composable operator, an instance is called like a function, for example icon(), and
     * only inside composition.
     */
    @Composable
    operator fun invoke() {
        // Tint is left at its default
        Icon(
            painter = PrismIconPainter.painter(iconId = PrismIconId.Close),
            contentDescription = dismissIconDes,
            modifier = Modifier.size(20.dp),
        )
    }
}
