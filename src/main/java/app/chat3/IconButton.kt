/*
 * A compact 30 dp floating action button with a plus icon and 12 dp rounded corners that forwards
 * taps to onClick.
 */
package app.chat3

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun IconButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    val backgroundColor = Color(0xFF793AC9)

    FloatingActionButton(
        onClick = onClick,
        modifier = modifier.size(30.dp),
        shape = RoundedCornerShape(12.dp),
        backgroundColor = backgroundColor,
    ) {
        // A null contentDescription gives the icon no label for accessibility services.
        Icon(Icons.Default.Add, contentDescription = null)
    }
}
