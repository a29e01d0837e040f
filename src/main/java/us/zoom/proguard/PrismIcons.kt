package us.zoom.proguard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.ui.graphics.vector.ImageVector

/** The prism icon set. Default is the style the icon factories draw their glyphs in. */
object PrismIcons {
    val Default: Icons.Filled = Icons.Filled
    val Class: ImageVector get() = Icons.Filled.List

    fun icon(id: PrismIconId): ImageVector = id.vector
}
