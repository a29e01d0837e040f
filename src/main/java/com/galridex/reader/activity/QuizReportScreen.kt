/*
 * Compose pieces for the quiz report: two border modifiers for the report cards, a top bar, a
 * centred spinner and the report screen. QuizReportScreen collects five flows of
 * QuizReportViewModel. Once an attempt is selected, it lays out one lazy column whose report items
 * all take that attempt's id. The chips read their selection from selectedAttemptIdState, and a
 * tap hands the attempt's id to selectAttempt. The top bar and the attempt table reach the hosting
 * QuizReportActivity through the composition's context.
 */
package com.galridex.reader.activity

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog.QuizReportViewModel
import app.leaderboard.ui.DifficultyLevelReport
import app.leaderboard.ui.LeaderboardContent
import app.leaderboard.ui.QuizAttemptScreen
import app.leaderboard.ui.SectionReportScreen
import app.leaderboard.ui.TopicReportContent

/** A rounded (8 dp) border of the given width and colour. */
fun Modifier.roundedBorder(width: Dp, color: Color): Modifier = border(width, color, RoundedCornerShape(8.dp))

/** The report cards' rounded border, in their light outline colour unless another is given. */
fun Modifier.roundedBorderWithDefaults(width: Dp, color: Color = Color(0xFFF5EFF3)): Modifier = roundedBorder(width, color)

/** The report's top bar: back, the title, and the share action of the report's web page. */
@Composable
fun ScreenTopBar(reportTitle: String) {
    // Under a context that is not a QuizReportActivity this is null, and the back arrow and Share
    // then do nothing because of the ?. calls.
    val activity = LocalContext.current as? QuizReportActivity
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("\u2190", fontSize = 20.sp, modifier = Modifier.clickable { activity?.finish() })
        // weight(1f) gives the title all the width the arrow and Share leave, which pushes Share
        // to the end of the row.
        Text(reportTitle, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Text("Share", color = Color(0xFF793AC9), modifier = Modifier.clickable { activity?.shareReport() })
    }
}

/**
 * Fills whatever space it is given and centres an indeterminate spinner in it.
 */
@Composable
fun showLoadingIndicator() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/**
 * The quiz report: the attempt picker, the selected attempt's score, its question-wise table,
 * its section (where the quiz groups sections), topic and difficulty reports, and for a live
 * test the leaderboard.
 */
@Composable
fun QuizReportScreen(reportTitle: String, viewModel: QuizReportViewModel) {
    // May be null. It is passed on as it is to QuizAttemptScreen and LeaderboardContent.
    val activity = LocalContext.current as? QuizReportActivity
    val attempts by viewModel.attemptListFlow.collectAsState()
    val selected by viewModel.selectedAttemptIdState.collectAsState()
    val report by viewModel.assessmentReportFlow.collectAsState()
    val grouping by viewModel.showSectionGroupingState.collectAsState()
    val leaderboard by viewModel.leaderboardEnabledState.collectAsState()
    // Until an attempt is selected, the early return leaves the screen empty. It draws once
    // selectedAttemptIdState holds an id.
    val attemptId = selected ?: return
    // The score line uses the attempt-level report whose attemptId matches. With no practice
    // report or no match, totals is null and each figure shows 0.0.
    val totals = report.practiceReport?.userAssessmentLevelReports?.find { it.attemptId == attemptId }
    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item { ScreenTopBar(reportTitle) }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip is marked selected only when its attemptId equals the selected one, so
                // exactly one chip is marked when the ids are distinct.
                items(attempts) { attempt ->
                    FilterChip(selected = attempt.attemptId == attemptId, onClick = { viewModel.selectAttempt(attempt.attemptId) },
                        label = { Text(attempt.title) })
                }
            }
        }
        item {
            // With marksObtained 7.5, percentage 75.0 and accuracy 80.0, this reads "Score 7.5 ·
            // 75.0% · Accuracy 80.0%".
            Text("Score ${totals?.marksObtained ?: 0.0} · ${totals?.percentage ?: 0.0}% · Accuracy ${totals?.accuracy ?: 0.0}%",
                fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        // The question table scrolls itself, so it gets a bounded height inside the list.
        item { Box(Modifier.fillMaxWidth().height(360.dp)) { QuizAttemptScreen(viewModel, attemptId, activity) } }
        // The section report is an item only while showSectionGroupingState holds true.
        if (grouping) item { SectionReportScreen(viewModel, attemptId) }
        item { TopicReportContent(viewModel, attemptId) }
        item { DifficultyLevelReport(viewModel, attemptId) }
        // isLiveState is read through .value rather than collected. The leaderboard item appears
        // when leaderboardEnabledState is true and isLiveState is true at the moment of
        // composition.
        if (leaderboard && viewModel.isLiveState.value) item { LeaderboardContent(viewModel, activity) }
    }
}
