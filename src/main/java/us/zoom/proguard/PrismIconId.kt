package us.zoom.proguard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.graphics.vector.ImageVector

/** The prism glyphs that callers name by id, drawn with the Material icons. */
enum class PrismIconId(val vector: ImageVector) {
    Close(Icons.Filled.Close),
    ZM_CLOSE(Icons.Filled.Close),
    Check(Icons.Filled.Check),
}
