/*
 * Draws a Material 3 horizontal divider whose thickness and colour come from a variation, which
 * defaults to 1.dp in the theme divider colour.
 */
package us.zoom.prism.compose.widgets.divider

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun ZMDivider(
    modifier: Modifier = Modifier,
    variation: ZMDividerVariations = ZMDividerVariations.Default,
) {
    HorizontalDivider(
        modifier = modifier,
        thickness = variation.getThickness(),
        color = variation.color,
    )
}
