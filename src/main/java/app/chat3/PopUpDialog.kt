/*
 * Draws a white confirmation card as a column: a bold title, a description and a row of two equal
 * buttons. The outlined secondary button calls dismissListener, and the filled primary button
 * calls primaryBtnListener. Showing and hiding the card is left to the caller.
 */
package app.chat3

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A confirmation card: title, description, a secondary button that dismisses and a primary button. */
@Composable
fun PopUpDialog(
    title: String,
    description: String,
    isPrimaryEnabled: Boolean,
    primaryBtnText: String,
    secondaryBtnText: String,
    primaryBtnListener: () -> Unit,
    dismissListener: () -> Unit
) {
    // The background is applied before the padding, so the white fill with its two rounded top
    // corners also covers the 20 dp padding.
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(Color.White, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1D1B1E))
        Text(description, color = Color(0xFF1D1B1E))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Giving both buttons weight(1f) splits the row's width equally between them after the
            // 8 dp gap.
            OutlinedButton(onClick = dismissListener, modifier = Modifier.weight(1f)) { Text(secondaryBtnText) }
            // While isPrimaryEnabled is false this button is drawn disabled and ignores taps, but
            // the secondary button stays tappable.
            Button(onClick = primaryBtnListener, enabled = isPrimaryEnabled, modifier = Modifier.weight(1f)) { Text(primaryBtnText) }
        }
    }
}
