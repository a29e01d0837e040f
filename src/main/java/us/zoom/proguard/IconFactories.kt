/*
 * Each getIcon picks one fixed glyph out of the filled Material style it is given, such as
 * PrismIcons.Default. Each painter or create call looks the id's glyph up through
 * PrismIconPainter, so the id and not the factory decides what is drawn.
 */
package us.zoom.proguard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector

// Each factory draws one glyph of a prism icon style, or paints a glyph given by id.

object ClearIconFactory {
    fun getIcon(style: Icons.Filled): ImageVector = style.Clear

    /**
     * This is composable because PrismIconPainter remembers the vector painter within composition.
     */
    @Composable
    fun painter(id: PrismIconId): Painter = PrismIconPainter.painter(id)
}

object AlertIconFactory {
    fun getIcon(style: Icons.Filled): ImageVector = style.Warning

    @Composable
    fun create(id: PrismIconId): Painter = PrismIconPainter.painter(id)
}

object InfoIconFactory {
    fun getIcon(style: Icons.Filled): ImageVector = style.Info
}

object CloseIconFactory {
    @Composable
    fun create(id: PrismIconId): Painter = PrismIconPainter.painter(id)
}
