/*
 * Lays out a titled grid of quiz summary entries, two cells to a row. Each entry's name and value
 * go to sectionItem, which draws one bordered cell. The title and a 12 dp gap are always drawn.
 * The grid is drawn only when showDivider is true.
 */
package app.chat3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridex.reader.R
import com.galridex.reader.models.QuizSummaryModelValue

@Composable
fun quizSections(
    modifier: Modifier,
    titleName: String,
    showDivider: Boolean = true,
    quizSectionDataValue: List<QuizSummaryModelValue>,
) {
    Column(
        modifier = modifier.fillMaxWidth().wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title is left-aligned and sits above the grid regardless of the flag or the list
        // size.
        Text(
            text = titleName,
            style = TextStyle(
                color = Color(0xFF1D1B1E),
                fontSize = 14.sp,
                fontFamily = FontFamily(Font(R.font.manrope_regular)),
                fontWeight = FontWeight(700),
                textAlign = TextAlign.Start
            )
        )
        Spacer(modifier = Modifier.size(12.dp))
        // When the flag is false, only the title and the gap are shown and the list is never read.
        if (showDivider) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // chunked(2) splits the list into rows of at most two, so five entries give [a,
                // b], [c, d], [e]. An empty list gives no rows, and only the title is drawn.
                val chunkedItems = quizSectionDataValue.chunked(2)

                chunkedItems.forEach { rowItems ->
                    Row(
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Passing weight(1f) from the Row scope gives each cell an equal share of
                        // the row width, which sectionItem then applies to its whole column.
                        rowItems.forEach { rowItem ->
                            sectionItem(
                                modifier = Modifier.weight(1f),
                                sectionName = rowItem.sectionName,
                                sectionValue = rowItem.sectionValue
                            )
                        }
                        // If there's only one item in the row, add a spacer to keep alignment
                        repeat(2 - rowItems.size) {
                            // For the [e] row above, 2 - 1 = 1 spacer with the same weight takes
                            // the right half, so e stays half width and lines up with the left
                            // column. Full rows get 2 - 2 = 0 spacers.
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }


}
