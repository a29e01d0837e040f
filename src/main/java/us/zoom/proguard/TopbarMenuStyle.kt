package us.zoom.proguard

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Padding and colour of the menus that top-bar items open. */
object TopbarMenuStyle {
    fun menuPadding(): PaddingValues = PaddingValues(vertical = 4.dp)
    fun backgroundColor(): Color = Color(0xFF232323)
}
