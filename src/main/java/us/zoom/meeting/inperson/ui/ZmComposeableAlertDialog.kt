/*
 * Builds a Material 3 alert dialog from slots the caller supplies. The title and body are stacked
 * in a padded column, and a row below holds the dismiss and confirm slots aligned to the end. The
 * dialog reports dismissal only through onDismiss, which Dialog calls on a back press or an
 * outside tap. Hiding it is up to the caller, who must stop composing it. A preview renders it
 * with every slot empty.
 */
package us.zoom.meeting.inperson.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

@Composable
fun ZmComposeableAlertDialog(
    title: @Composable () -> Unit,
    content: @Composable () -> Unit,
    dismissButton: @Composable () -> Unit,
    confirmButton: @Composable () -> Unit,
    onDismiss: () -> Unit,
) {

    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.medium) {
            Column {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(24.dp)
                ) {
                    // The full-width box keeps the title start-aligned and vertically centered,
                    // whatever its own width.
                    Box(
                        Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        title()
                    }
                    Spacer(Modifier.height(16.dp))
                    content()
                }
                Spacer(modifier = Modifier.height(4.dp))
                // spacedBy with End packs the buttons at the trailing edge 8 dp apart; dismiss is
                // placed first, so confirm ends up outermost.
                Row(
                    modifier = Modifier
                        .padding(8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    dismissButton()
                    confirmButton()
                }
            }
        }
    }
}

@Preview
@Composable
private fun ZmComposeableAlertDialogPreview() {
    ZmComposeableAlertDialog(
        title = {},
        content = {},
        dismissButton = {},
        confirmButton = {},
        onDismiss = {},
    )
}
