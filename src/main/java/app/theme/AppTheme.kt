package app.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

/** The reader's Compose theme: Material's defaults around the content. */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
