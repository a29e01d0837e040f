/*
 * Holds sample content for the quiz summary screen as composable lambdas. headerContent builds
 * four summary models each time it is invoked and hands them to renderContent with no-op back and
 * submit callbacks. itemContent draws a thin light divider for use inside a lazy list item. Both
 * are getters, so each read returns a fresh lambda rather than a stored one.
 */
package app.chat3

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galridex.reader.models.QuizSummaryModel
import com.galridex.reader.models.QuizSummaryModelValue

object QuizSummaryPreviews {
    private val headerContent: @Composable () -> Unit
        get() {
            return {
                // The first three models share the same seven label/value rows for section "DLR",
                // and only the first turns the tooltip on. The fourth has no rows, a different
                // name and left-to-right layout, which covers the empty case.
                val quizSummaryModels = listOf(
                    QuizSummaryModel(
                        listOf(
                            QuizSummaryModelValue("Section name", "DLR"),
                            QuizSummaryModelValue("No. of Questions", "12"),
                            QuizSummaryModelValue("Answered", "4"),
                            QuizSummaryModelValue("Not answered", "1"),
                            QuizSummaryModelValue("Marked for review", "0"),
                            QuizSummaryModelValue("Answered & Marked for review (will be evaluated)", "2"),
                            QuizSummaryModelValue("Not visited", "8")
                        ),
                        "DLR",
                        isRTL = true,
                        isTooltipVisible = true
                    ), QuizSummaryModel(
                        listOf(
                            QuizSummaryModelValue("Section name", "DLR"),
                            QuizSummaryModelValue("No. of Questions", "12"),
                            QuizSummaryModelValue("Answered", "4"),
                            QuizSummaryModelValue("Not answered", "1"),
                            QuizSummaryModelValue("Marked for review", "0"),
                            QuizSummaryModelValue("Answered & Marked for review (will be evaluated)", "2"),
                            QuizSummaryModelValue("Not visited", "8")
                        ),
                        "DLR",
                        isRTL = true
                    ), QuizSummaryModel(
                        listOf(
                            QuizSummaryModelValue("Section name", "DLR"),
                            QuizSummaryModelValue("No. of Questions", "12"),
                            QuizSummaryModelValue("Answered", "4"),
                            QuizSummaryModelValue("Not answered", "1"),
                            QuizSummaryModelValue("Marked for review", "0"),
                            QuizSummaryModelValue("Answered & Marked for review (will be evaluated)", "2"),
                            QuizSummaryModelValue("Not visited", "8")
                        ),
                        "DLR",
                        isRTL = true
                    ), QuizSummaryModel(listOf(), "HELLO", isRTL = false)
                )
                // renderContent gets a new mutable copy of the list, and its empty callbacks mean
                // back and submit do nothing in this sample.
                renderContent(
                    modifier = Modifier,
                    quizSummaryData = quizSummaryModels.toMutableList(),
                    onBackPress = {},
                    onSubmitQuiz = {}
                )
            }
        }

    /**
     * Because it is an extension on LazyItemScope, this lambda can only be invoked from inside a
     * lazy list item block.
     */
    val itemContent: @Composable LazyItemScope.() -> Unit
        get() {
            return {
                // fillMaxWidth and the 1 dp height give a full-width hairline painted with the
                // light background colour.
                Divider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(Color(0xFFF1EFFF))
                )
            }
        }
}
