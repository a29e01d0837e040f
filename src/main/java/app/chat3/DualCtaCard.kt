/*
 * Lays out a description above two buttons in one row. The outlined secondary action comes first
 * and the filled primary one second, and each button calls only its own click handler.
 */
package app.chat3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A message with two actions: the secondary one outlined, the primary one filled. */
@Composable
fun DualCtaCard(
    modifier: Modifier = Modifier,
    description: String,
    primaryCtaText: String,
    secondaryCtaText: String,
    onPrimaryCtaClick: () -> Unit,
    onSecondaryCtaClick: () -> Unit
) {
    Column(modifier = modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(description)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both buttons have weight 1, so they split the row's width evenly after the 8 dp gap
            // and stay the same width whatever their labels.
            OutlinedButton(onClick = onSecondaryCtaClick, modifier = Modifier.weight(1f)) { Text(secondaryCtaText) }
            Button(onClick = onPrimaryCtaClick, modifier = Modifier.weight(1f)) { Text(primaryCtaText) }
        }
    }
}
