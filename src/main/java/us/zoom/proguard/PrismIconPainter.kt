/*
 * Turns a PrismIconId into a painter of the Material glyph that the id carries.
 */
package us.zoom.proguard

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter

/** Paints a prism glyph by id. */
object PrismIconPainter {
    /**
     * This must run in composition, where the painter is remembered for the id's vector.
     */
    @Composable
    fun painter(iconId: PrismIconId): Painter = rememberVectorPainter(iconId.vector)
}
