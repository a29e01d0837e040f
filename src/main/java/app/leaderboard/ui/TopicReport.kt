/*
 * Shows a per-topic bar chart for one quiz attempt. TopicReportContent collects the assessment
 * report from the view model, keeps only the goal reports for the selected attempt, and pages
 * through them one topic at a time, while a dropdown switches between marks and question counts.
 * selectedReportValues picks four numbers through marksCounts or scoreCounts, and ReportBarChart
 * scales them against a rounded axis maximum, then draws grid lines, bars and a two-column legend.
 * Values, colors and labels are paired by index, so colors must hold at least as many entries as
 * values and labels.
 */
package app.leaderboard.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridex.reader.R
import com.galridex.reader.activity.roundedBorderWithDefaults
import com.galridex.reader.models.AssessmentReportResponse
import com.galridex.reader.models.GoalLevelReport
import app.catalog.QuizReportViewModel
import kotlin.math.ceil

/**
 * Returns counts in the order total, correct, incorrect, skipped, which matches the "Question
 * wise" label order; a null report gives four zeros so the chart still lays out four bars.
 */
fun scoreCounts(report: GoalLevelReport?): List<Float> =
    report?.let {
        listOf(
            it.totalQuestions.toFloat(),
            it.correctQuestions.toFloat(),
            it.incorrectQuestions.toFloat(),
            it.skipped.toFloat()
        )
    } ?: listOf(0f, 0f, 0f, 0f)

/**
 * Returns marks in the order obtained, positive, negative, unanswered, which matches the "Score
 * wise" label order.
 */
fun marksCounts(report: GoalLevelReport?): List<Float> =
    report?.let {
        listOf(
            it.marksObtained.toFloat(),
            it.correctQuestionsMarks.toFloat(),
            it.incorrectQuestionsMarks.toFloat(),
            it.skippedMarks.toFloat()
        )
    } ?: listOf(0f, 0f, 0f, 0f)

fun selectedReportValues(
    goalLevelReports: List<GoalLevelReport>,
    topic: String,
    selectedFilter: String
): List<Float> {
    // find keeps the first report whose goal name matches, so a later report with the same name is
    // never shown.
    val report = goalLevelReports.find { it.goalName == topic }
    return report?.let {
        // Only the exact string "Score wise" selects marks; any other filter text falls through to
        // question counts.
        if (selectedFilter == "Score wise") marksCounts(it) else scoreCounts(it)
    } ?: listOf(0f, 0f, 0f, 0f)
}

fun goalNames(goalReports: List<GoalLevelReport>): List<String> =
    goalReports.map { it.goalName }

/**
 * A missing practice report or goal list becomes an empty list through orEmpty, which leaves the
 * pager with a blank title and the chart with no data.
 */
fun attemptGoalReports(
    quizReportResponse: AssessmentReportResponse,
    selectedAttemptId: String
): List<GoalLevelReport> =
    quizReportResponse.practiceReport?.userGoalLevelReports?.filter { it.attemptId == selectedAttemptId }
        .orEmpty()

@Composable
fun ReportBarChart(
    values: List<Float>,
    colors: List<Color>,
    labels: List<String>
) {
    // Chart top: half again above the largest value, rounded up to a multiple of 5
    val maxValue = values.maxOrNull()?.let { ceil(it.toDouble() + it / 2) } ?: 10.0
    // Worked example: a largest value of 8 gives ceil(8 + 4) = 12 and maxY 15; with no values
    // maxValue is 10 and maxY stays 10.
    val maxY = ceil(maxValue / 5.0) * 5.0
    // maxY is always a whole multiple of 5, so the step is a whole number (15 gives 3), and the
    // axis labels 0, 3, ..., 15 convert to Int without loss.
    val labelStep = maxY / 5.0

    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Draw axis and bars
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp)
                .padding(horizontal = 16.dp)
        ) {
            // Draw Y axis labels and lines
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // The count 5 must match the divisor used for labelStep above, or the labels would
                // drift away from the bar scale.
                drawAxisLabels(5, labelStep, this)
            }
            // Draw bars
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Bottom
            ) {
                // Each bar's height is its share of maxY within the 150dp box, e.g. 8 of 15 gives
                // 80dp, and bottom alignment makes bars rise from the zero grid line.
                values.forEachIndexed { idx, value ->
                    Canvas(
                        modifier = Modifier
                            .height((value / maxY * 150).toFloat().dp)
                            .width(30.dp)
                    ) {
                        // The bar colour comes from the same index as the value, so bar i uses
                        // colors[i].
                        drawBarFill(colors, idx, this)
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(20.dp))

        // Legend, two entries per row
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // chunked(2) splits four labels into two rows; row * 2 + col below recovers each
            // label's original index for its colour.
            labels.chunked(2).forEachIndexed { row, rowLabels ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    rowLabels.forEachIndexed { col, label ->
                        val idx = row * 2 + col
                        // weight(1f) gives each legend entry an equal share of the row, so a lone
                        // label in an odd final row keeps the same width as the others.
                        Row(
                            modifier = Modifier.weight(1f),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Canvas(modifier = Modifier.size(10.dp)) {
                                drawLegendDot(colors, idx, this)
                            }
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text = label,
                                fontSize = 12.sp
                            )
                        }
                    }
                }
            }
        }
    }
}


/**
 * Draws labelCount + 1 lines, from i = 0 at the bottom up to the top edge.
 */
private fun drawAxisLabels(labelCount: Int, labelStep: Double, scope: DrawScope) {
    // Horizontal grid lines from the bottom up, each labelled with its value
    val stepY = (scope.size.height / labelCount)
    for (i in 0..labelCount) {
        // Canvas y grows downward, so lines are placed by subtracting from the full height.
        val y = scope.size.height - i * stepY
        scope.drawLine(
            color = Color.Gray.copy(alpha = 0.3f),
            start = Offset(0f, y),
            end = Offset(scope.size.width, y),
            strokeWidth = with(scope) { 1.dp.toPx() }
        )
        scope.drawIntoCanvas {
            // The label is drawn with its baseline on the grid line at the left edge; the Paint
            // textSize is in raw pixels, not sp.
            it.nativeCanvas.drawText(
                (i * labelStep).toInt().toString(),
                0f,
                y,
                android.graphics.Paint().apply {
                    textAlign = android.graphics.Paint.Align.LEFT
                    textSize = 28f
                    color = android.graphics.Color.GRAY
                }
            )
        }
    }
}

private fun drawBarFill(colors: List<Color>, idx: Int, scope: DrawScope) {
    // drawRect with no size fills the whole canvas, so the bar's height is set entirely by the
    // caller's modifier.
    scope.drawRect(color = colors[idx])
}

private fun drawLegendDot(colors: List<Color>, idx: Int, scope: DrawScope) {
    // With no radius given the circle fills the 10dp legend canvas.
    scope.drawCircle(color = colors[idx])
}

@Composable
fun TopicReportContent(
    viewModel: QuizReportViewModel,
    selectedAttemptId: String
) {
    // The default matches the first dropdown option and the "Score wise" check used for values and
    // labels.
    var selectedFilter by remember { mutableStateOf("Score wise") }
    // currentPage indexes goalNameList; getOrElse below turns an out-of-range page into an empty
    // title.
    var currentPage by remember { mutableStateOf(0) }

    // collectAsState recomposes this screen whenever the view model emits a new report, and the
    // goal lists below are rebuilt on each pass.
    val assessmentReport by viewModel.assessmentReportFlow.collectAsState()
    val goalReports = attemptGoalReports(assessmentReport, selectedAttemptId)
    val goalNameList = goalNames(goalReports)

    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Topic wise report",
                style = TextStyle(
                    color = Color(0xFF49464A),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            )
            // Dropdown filter
            val filterOptions = listOf("Score wise", "Question wise")
            FilterDropdown(filterOptions, selectedFilter) {
                selectedFilter = it
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        // Paging row with arrows and topic name
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The guard keeps the page at or above 0; the tint shows purple only while a previous
            // page exists.
            IconButton(
                onClick = { if (currentPage > 0) currentPage -= 1 }
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_quiz_left_arrow),
                    contentDescription = "Previous",
                    tint = Color(if (currentPage > 0) 0xFF793AC9 else 0xFFDFDFDF)
                )
            }
            Text(
                text = goalNameList.getOrElse(currentPage) { "" },
                modifier = Modifier
                    .padding(start = 4.dp, end = 4.dp, top = 0.dp, bottom = 0.dp),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
            // With an empty list size - 1 is -1, so the page never advances and the arrow stays
            // grey.
            IconButton(
                onClick = { if (currentPage < goalNameList.size - 1) currentPage += 1 }
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_quiz_right_arrow),
                    contentDescription = "Next",
                    tint = Color(if (currentPage < goalNameList.size - 1) 0xFF793AC9 else 0xFFDFDFDF)
                )
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        // Report bar chart
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .roundedBorderWithDefaults(1.dp, Color(0xFFF5EFF3))
                .background(Color.White, RoundedCornerShape(8.dp))
                .padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 16.dp)
        ) {
            // Values are looked up by topic name rather than by index, so two topics with the same
            // name both show the first one's numbers.
            val values = selectedReportValues(
                goalReports,
                goalNameList.getOrElse(currentPage) { "" },
                selectedFilter
            )
            // Colour order pairs with value order: the first colour marks the score or total bar.
            val colors = listOf(
                primaryColor,
                highlightColor,
                surfaceColor,
                trackColor
            )
            // Label order mirrors the list order returned by marksCounts and scoreCounts
            // respectively.
            val labels = if (selectedFilter == "Score wise") {
                listOf("Your score", "Positive marks", "Negative marks", "Unanswered marks")
            } else {
                listOf("Total Question", "Correct answers", "Incorrect answers", "Unanswered questions")
            }
            ReportBarChart(values, colors, labels)
        }
    }
}
