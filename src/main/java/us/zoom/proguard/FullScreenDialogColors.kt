package us.zoom.proguard

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Colors of a full-screen dialog and its top app bar. */
@Immutable
data class FullScreenDialogColors(
    val containerColor: Color,
    val topAppBarContainerColor: Color,
    val titleColor: Color,
    val trailingTextColor: Color,
) {
    val backgroundColor: Color get() = containerColor
    val titleBarColor: Color get() = topAppBarContainerColor
    val iconColor: Color get() = titleColor
}
