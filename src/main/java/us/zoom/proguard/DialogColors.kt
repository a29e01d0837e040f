package us.zoom.proguard

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Colors of an alert dialog. */
@Immutable
data class DialogColors(
    val containerColor: Color,
    val titleColor: Color,
    val textColor: Color,
)
