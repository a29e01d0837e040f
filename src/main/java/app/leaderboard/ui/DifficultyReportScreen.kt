/*
 * Shows a per-difficulty breakdown for one quiz attempt. DifficultyLevelReport takes the attempt's
 * DifficultyLevelReportData from either the live or the practice report in the view model's flow.
 * It builds the list of levels that have data with getAvailableLevels and lets the user step
 * through them with arrow buttons. For the level on screen, getMarksText, getTimeText and
 * getLevelFraction each map the level name back to its attempt data with the same when branches,
 * so "Easy", "Medium" and "Hard" must be spelled the same in all four helpers. LabeledProgressBar
 * draws each fraction as a labelled bar.
 */
package app.leaderboard.ui

import app.catalog.QuizReportViewModel
import com.galridex.reader.activity.roundedBorder
import com.galridex.reader.models.DifficultyLevelReportData
import com.galridex.reader.utility.TimeFormatter
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import res.DrawableRes

/**
 * Recomposes whenever assessmentReportFlow emits or isLiveState changes, and shows nothing at all
 * when the chosen report has no entry for selectedAttemptId.
 */
@Composable
fun DifficultyLevelReport(viewModel: QuizReportViewModel, selectedAttemptId: String) {
    // The index into availableLevels is kept across recompositions and reset when the attempt or
    // live flag changes. The arrow handlers keep it within 0..size-1.
    var currentIndex by remember(selectedAttemptId, viewModel.isLiveState.value) { mutableStateOf(0) }
    // collectAsState subscribes for as long as this composable is on screen, so each new report
    // emitted by the view model redraws the card with fresh numbers.
    val assessmentReport by viewModel.assessmentReportFlow.collectAsState()
    // The live flag picks the report branch. If that branch is null or none of its entries has a
    // matching attemptId, levelData stays null and availableLevels becomes empty.
    val levelData = if (viewModel.isLiveState.value) {
        assessmentReport.liveReport?.difficultyLevelReports?.find {
            it.attemptId == selectedAttemptId
        }
    } else {
        assessmentReport.practiceReport?.difficultyLevelReports?.find {
            it.attemptId == selectedAttemptId
        }
    }
    // Levels of the selected attempt that have attempt data
    val availableLevels = levelData?.getAvailableLevels() ?: emptyList()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This guard covers the whole body. A non-empty availableLevels can only come from a
        // non-null levelData, and the levelData!! uses further down depend on that.
        if (availableLevels.isNotEmpty()) {
            // Difficulty level report text
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Difficulty level report",
                    style = TextStyle(
                        color = Color(0xFF49464A),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
            }
            Spacer(modifier = Modifier.height(12.dp))
            // Question level heading and navigation
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Steps back only while above the first level. The icon tint below uses the same
                // test, so the arrow turns grey at index 0.
                IconButton(onClick = {
                    if (currentIndex > 0) currentIndex--
                }) {
                    Icon(
                        painter = painterResource(id = DrawableRes.ic_quiz_left_arrow),
                        contentDescription = "Previous",
                        tint = if (currentIndex > 0) Color(0xFF793AC9) else Color(0xFFDFDFDF)
                    )
                }
                // The title shows the name of the current level, and the same string is passed to
                // every helper below to choose the data.
                Text(
                    text = availableLevels[currentIndex],
                    modifier = Modifier.padding(start = 4.dp, end = 4.dp),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // Steps forward only while below the last index. For example, with two available
                // levels the arrow works at index 0 and turns grey at index 1.
                IconButton(onClick = {
                    if (currentIndex < availableLevels.size - 1) currentIndex++
                }) {
                    Icon(
                        painter = painterResource(id = DrawableRes.ic_quiz_right_arrow),
                        contentDescription = "Next",
                        tint = if (currentIndex < availableLevels.size - 1) Color(0xFF793AC9) else Color(0xFFDFDFDF)
                    )
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Bordered card with score, time and the per-category bars
            Box(
                modifier = Modifier.fillMaxWidth()
                    .roundedBorder(width = 1.dp, color = Color(0xFFF5EFF3))
                    .background(color = Color.White, shape = RoundedCornerShape(8.dp))
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Score and time sit side by side with a divider between them, and SpaceEvenly
                    // spreads the two columns across the card width.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                text = "Score",
                                style = TextStyle(
                                    color = Color(0xFF1D1B1E),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium,
                                    textAlign = TextAlign.Center
                                )
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            // getMarksText returns "obtained/total" for the level, or "N/A" if
                            // that level has no data.
                            Text(
                                text = getMarksText(
                                    levelData!!,
                                    availableLevels[currentIndex]
                                ),
                                style = TextStyle(
                                    color = Color(0xFF393F41),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Normal,
                                    textAlign = TextAlign.Center
                                )
                            )
                        }
                        VerticalDivider(
                            modifier = Modifier.height(50.dp).width(1.dp),
                            color = Color.Gray
                        )
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                text = "Time",
                                style = TextStyle(
                                    color = Color(0xFF1D1B1E),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium,
                                    textAlign = TextAlign.Center
                                )
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            // getTimeText returns a formatted duration, or "-" if the level has no
                            // data.
                            Text(
                                text = getTimeText(levelData!!, availableLevels[currentIndex]),
                                style = TextStyle(
                                    color = Color(0xFF393F41),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Normal,
                                    textAlign = TextAlign.Center
                                )
                            )
                        }
                    }
                    // Progress bars for category
                    LabeledProgressBar("Correct answers", getLevelFraction(levelData!!, "Correct", availableLevels[currentIndex]), LeaderboardComposables.primaryColor)
                    // The type strings passed here must match the branches in getLevelFraction, or
                    // the bar quietly shows 0. "Skipped" feeds the "Unanswered questions" bar.
                    LabeledProgressBar("Incorrect answers", getLevelFraction(levelData, "Incorrect", availableLevels[currentIndex]), LeaderboardComposables.highlightColor)
                    LabeledProgressBar("Unanswered questions", getLevelFraction(levelData, "Skipped", availableLevels[currentIndex]), LeaderboardComposables.trackColor)
                    // Accuracy is read as a percentage and scaled to 0..1 inside getLevelFraction,
                    // unlike the three count-based bars above.
                    LabeledProgressBar("Accuracy", getLevelFraction(levelData, "Accuracy", availableLevels[currentIndex]), LeaderboardComposables.surfaceColor)
                }
            }
        }
    }
}

/**
 * Draws a grey label over a thin full-width bar. The progress value is expected in 0..1, which is
 * the range getLevelFraction produces for counts out of totalQuestions.
 */
@Composable
fun LabeledProgressBar(label: String, progress: Float, color: Color) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            text = label,
            modifier = Modifier.padding(bottom = 4.dp),
            color = Color.Gray,
            fontSize = 14.sp
        )
        // The modifier clips first and then paints a LightGray rounded background, so the 8dp bar
        // shows as a pill shape under the track and indicator colours.
        LinearProgressIndicator(
            progress = progress,
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp)
                .clip(RoundedCornerShape(50))
                .background(color = Color.LightGray, shape = RoundedCornerShape(50)),
            color = color,
            trackColor = LeaderboardComposables.trackBackgroundColor)
    }
}

/**
 * Lists the level names, in the fixed order Easy, Medium, Hard, whose attempt data is non-null.
 * For example, null easy data with medium and hard present gives ["Medium", "Hard"], so index 0
 * opens on Medium.
 */
fun DifficultyLevelReportData.getAvailableLevels(): List<String> {
    val levels = mutableListOf<String?>(
        if (easyQuestionAttemptData != null) "Easy" else null,
        if (mediumQuestionAttemptData != null) "Medium" else null,
        if (hardQuestionAttemptData != null) "Hard" else null,
    )
    // Levels without data are dropped here, so the list's size decides how far the arrows can go.
    return levels.filterNotNull()
}

/**
 * Returns the share of the selected level's questions in the given category. For example, 7
 * correct out of 10 gives 0.7, and an accuracy of 85 gives 0.85.
 */
fun getLevelFraction(quizDifficultyLevelData: DifficultyLevelReportData, type: String, selectedLevel: String): Float {
    val levelData = when (selectedLevel) {
        "Easy" -> quizDifficultyLevelData.easyQuestionAttemptData
        "Medium" -> quizDifficultyLevelData.mediumQuestionAttemptData
        "Hard" -> quizDifficultyLevelData.hardQuestionAttemptData
        else -> null
    }
    return levelData?.let {
        // A totalQuestions of 0 short-circuits to 0f, which avoids dividing by zero. Accuracy is
        // reported as 0 in that case too, even though it does not divide by the total.
        if (it.totalQuestions > 0) {
            when (type) {
                "Correct" -> it.correctQuestions.toFloat() / it.totalQuestions
                "Incorrect" -> it.inCorrectQuestions.toFloat() / it.totalQuestions
                "Skipped" -> it.skippedQuestions.toFloat() / it.totalQuestions
                "Accuracy" -> it.accuracy.toFloat() / 100f
                else -> 0f
            }
        } else 0f
    } ?: 0f
}

/**
 * Formats the level's marks as "marksObtained/totalMarks", for example "8/10", with no rounding or
 * reduction. It falls back to "N/A" for an unknown level or null data.
 */
fun getMarksText(quizDifficultyLevelData: DifficultyLevelReportData, selectedLevel: String): String {
    val levelData = when (selectedLevel) {
        "Easy" -> quizDifficultyLevelData.easyQuestionAttemptData
        "Medium" -> quizDifficultyLevelData.mediumQuestionAttemptData
        "Hard" -> quizDifficultyLevelData.hardQuestionAttemptData
        else -> null
    }
    return levelData?.let {
        "${it.marksObtained}/${it.totalMarks}"
    } ?: "N/A"
}

/**
 * Uses the same level lookup as getLevelFraction and getMarksText, and returns "-" when the level
 * name is unrecognised or its data is null.
 */
fun getTimeText(quizDifficultyLevelData: DifficultyLevelReportData, selectedLevel: String): String {
    val levelData = when (selectedLevel) {
        "Easy" -> quizDifficultyLevelData.easyQuestionAttemptData
        "Medium" -> quizDifficultyLevelData.mediumQuestionAttemptData
        "Hard" -> quizDifficultyLevelData.hardQuestionAttemptData
        else -> null
    }
    return levelData?.let {
        // timeTaken is multiplied by 1000 before formatting, so 90 is passed to formatDuration as
        // 90000.
        TimeFormatter.formatDuration(it.timeTaken * 1000)
    } ?: "-"
}
