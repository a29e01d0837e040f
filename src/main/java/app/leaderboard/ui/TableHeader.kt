/*
 * Provides the leaderboard's header row as item content for a lazy list. It lays out seven
 * labelled TextCell columns in a full-width row with 8 dp of vertical padding.
 */
package app.leaderboard.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object TableHeader {

    val drawTableHeader: @Composable LazyItemScope.() -> Unit = {
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
            // The column widths add up to 80 + 4×100 + 2×90 = 660 dp.
            TextCell("Question", 80.dp)
            TextCell("Difficulty", 100.dp)
            TextCell("Attempt %", 100.dp)
            TextCell("Correct %", 100.dp)
            TextCell("Your Time", 100.dp)
            TextCell("Avg Time", 90.dp)
            TextCell("Result", 90.dp)
        }
    }
}
