package us.zoom.prism.compose.widgets.button

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.ui.graphics.vector.ImageVector

/** Meeting glyphs shown on the button previews, drawn with the Material icons. */
internal object ZmIcons {
    val HandRaise: ImageVector get() = Icons.Filled.ThumbUp
    val Hangup: ImageVector get() = Icons.Filled.Call
}
