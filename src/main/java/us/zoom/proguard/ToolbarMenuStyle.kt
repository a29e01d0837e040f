package us.zoom.proguard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Size and colour of the menus that toolbar items open. */
object ToolbarMenuStyle {
    fun menuWidth(): Dp = 280.dp
    fun menuBackground(): Color = Color(0xFF232323)
}
