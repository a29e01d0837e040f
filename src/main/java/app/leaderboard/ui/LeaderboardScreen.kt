/*
 * Renders a paged quiz leaderboard with Jetpack Compose. LeaderboardContent collects three flows
 * from QuizReportViewModel as Compose state and draws a title, a horizontally scrollable table
 * and, when there are more than five entries, a page bar. LeaderboardTable draws a fixed-width
 * header, then the current user's highlighted row, then the ranked rows, and every row reuses the
 * same column widths through LeaderboardCell. A tap on the page bar passes through small helpers
 * to onPageChange, which LeaderboardContent wires to viewModel.setPage, and the selected page is
 * read back from viewModel.currentPageState.
 */
package app.leaderboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog.QuizReportViewModel
import app.chat3.UserAvatar
import com.galridex.reader.activity.QuizReportActivity
import com.galridex.reader.activity.roundedBorderWithDefaults
import com.galridex.reader.models.QuizLeaderboardData
import com.galridex.reader.models.QuizLeaderboardResponse
import com.galridex.reader.utility.TimeFormatter

@Composable
fun LeaderboardTable(
    users: List<QuizLeaderboardData>,
    currentUserData: QuizLeaderboardData,
    activity: QuizReportActivity?
) {
    // The fixed column widths add up to 616dp, plus padding, which is usually wider than the
    // screen, so the whole table scrolls sideways as one block. rememberScrollState keeps the
    // scroll offset across recompositions.
    Column(modifier = Modifier.horizontalScroll(rememberScrollState())) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            LeaderboardCell("Rank", 60.dp)
            // Only the Name header passes isName, so it is start-aligned over the avatar-and-name
            // group while every other header is centred.
            LeaderboardCell("Name", 126.dp, true)
            LeaderboardCell("Marks", 60.dp)
            LeaderboardCell("Correct", 80.dp)
            LeaderboardCell("Incorrect", 80.dp)
            LeaderboardCell("Unanswered", 110.dp)
            LeaderboardCell("Time Taken", 100.dp)
        }
        Divider(color = Color.LightGray, thickness = 1.dp)

        // Current user row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFF9ECFF)),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The current user's row is always drawn above the data rows, whatever page is shown,
            // with isCurrentUser set so its cells get the same lilac fill as this wrapping Row.
            LeaderboardRow(currentUserData,true, activity)
        }

        // Data rows
        users.forEachIndexed { _, user ->
            LeaderboardRow(user, false, activity)
            // A divider follows every data row, the last one included.
            Divider(color = Color.LightGray, thickness = 1.dp)
        }
    }
}

/**
 * Column widths here must match the header widths in LeaderboardTable, or values drift away from
 * their headings. The name column is a nested Row of avatar, spacer and text rather than a
 * LeaderboardCell.
 */
@Composable
fun LeaderboardRow(quizLeaderboardData: QuizLeaderboardData, isCurrentUser: Boolean = false, activity: QuizReportActivity?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = if (isCurrentUser) Color(0xFFF9ECFF) else Color.Transparent,
                shape = RoundedCornerShape(8.dp)
            )
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        LeaderboardCell(quizLeaderboardData.rank.toString(), 60.dp)
        Row {
            UserAvatar(
                name = quizLeaderboardData.fname,
                uid = quizLeaderboardData.userId,
                size = 32.dp,
                imageUrl = activity?.getProfilePicUrl(quizLeaderboardData.userId)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The fixed 100dp width keeps later columns in place. A longer name wraps inside that
            // width because no maxLines is set.
            Text(text = quizLeaderboardData.fname.toString(),modifier = Modifier.width(100.dp), )
        }
        LeaderboardCell(quizLeaderboardData.marksObtained.toString(), 60.dp)
        LeaderboardCell(quizLeaderboardData.correctQuestions.toString(), 80.dp)
        LeaderboardCell(quizLeaderboardData.incorrectQuestions.toString(), 80.dp)
        LeaderboardCell(quizLeaderboardData.skippedQuestions.toString(), 110.dp)
        LeaderboardCell(TimeFormatter.formatDuration(quizLeaderboardData.totalTime), 100.dp)
    }
}

@Composable
fun LeaderboardCell(text: String, width: Dp, isName: Boolean = false) {
    Box(
        modifier = Modifier
            .width(width)
            .padding(8.dp),
        contentAlignment = if (isName) Alignment.TopStart else Alignment.Center
    ) {
        Text(
            text = text,
            textAlign = if (isName) TextAlign.Start else TextAlign.Center
        )
    }
}

@Composable
fun LeaderboardContent(viewModel: QuizReportViewModel, activity: QuizReportActivity?) {
    val leaderboardResponse = viewModel.leaderboardResponseFlow.collectAsState()
    val leaderboardData = viewModel.leaderboardRowsFlow.collectAsState()
    val combinedLeaderboard = viewModel.combinedLeaderboardFlow.collectAsState()
    // total falls back to 0 when the response has none. The ceiling division gives a partial last
    // page its own number: total 12 gives (12 + 4) / 5 = 3 pages, and total 0 gives 0 pages.
    val total = leaderboardResponse.unwrap().total ?: 0
    // pageSize only counts pages here. The rows shown on each page come from leaderboardRowsFlow.
    val pageSize = 5
    // Round up so a partly filled last page still gets its own number
    val totalPages = (total + pageSize - 1) / pageSize


    val currentPage = viewModel.currentPageState

    // The collectAsState calls sit above this early return, so they run in the same order on every
    // composition, even while data is still null.
    if(leaderboardResponse.unwrap().data == null)
        return

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceBetween
    ){
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Leaderboard", style = TextStyle(
                color = Color(0xFF49464A),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            ))
        }
        Spacer(modifier = Modifier.height(12.dp))
        Box(modifier = Modifier.roundedBorderWithDefaults(1.dp).background(Color.White, RoundedCornerShape(8.dp))) {
            // The combined list must hold at least one entry, because index 0 is read for the
            // highlighted row.
            LeaderboardTable( users = leaderboardData.unwrapRankingList(), currentUserData = combinedLeaderboard.unwrapUserList()[0], activity)
        }
        // The literal 5 matches pageSize, so the bar appears only when there are at least two
        // pages. Exactly 5 entries fit on one page and show no bar.
        if(total > 5) {
            PageNavigationBar(
                currentPage = currentPage.unwrapCurrentPage(),
                totalPages = totalPages,
                onPageChange = { page -> viewModel.setPage(page) }
            )
        }
    }


}

@Composable
fun PageNavigationBar(
    currentPage: Int,
    totalPages: Int,
    onPageChange: (Int) -> Unit,
) {
    // Both arrows are clickable and purple only when a move is possible. With currentPage 1 of 3,
    // "<" is grey and disabled while ">" advances to 2.
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center
    ) {
        // Previous arrow
        Text(
            text = "<",
            modifier = Modifier
                .clickable(enabled = currentPage > 1) {
                    goToPreviousPage(currentPage, onPageChange)
                }
                .padding(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 0.dp),
            color = if (currentPage > 1) Color(0xFF6200EE) else Color.Gray,
            style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold)
        )

        Spacer(modifier = Modifier.width(8.dp))

        // Page numbers
        for (page in 1..totalPages) {
            val isSelected = page == currentPage

            Text(
                text = page.toString(),
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .clickable {
                        selectPage(onPageChange, page)
                    }
                    .background(
                        color = if (isSelected) Color(0xFFF5F5FF) else Color.Transparent,
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(horizontal = 8.dp, vertical = 12.dp),
                color = if (isSelected) Color(0xFF6200EE) else Color.Black
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        // Next arrow
        Text(
            text = ">",
            modifier = Modifier
                .clickable(enabled = currentPage < totalPages) {
                    goToNextPage(currentPage,totalPages,onPageChange)
                }
                .padding(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 0.dp),
            color = if (currentPage < totalPages) Color(0xFF6200EE) else Color.Gray,
            style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold)
        )
    }
}

private fun selectPage(onPageChange: (Int) -> Unit, page: Int) {
    onPageChange(page)
}

private fun goToNextPage(
    currentPage: Int,
    totalPages: Int,
    onPageChange: (Int) -> Unit
) {
    // This repeats the arrow's enabled check, so the callback never receives a page greater than
    // totalPages.
    if (currentPage < totalPages) {
        onPageChange(currentPage + 1)
    }
}

private fun goToPreviousPage(
    currentPage: Int,
    onPageChange: (Int) -> Unit
) {
    // This keeps the requested page from going below 1.
    if (currentPage > 1) {
        onPageChange(currentPage - 1)
    }
}

/**
 * Reading value during composition subscribes the caller to changes. This helper and
 * unwrapUserList have the same body and differ only in name.
 */
private fun State<List<QuizLeaderboardData>>.unwrapRankingList(): List<QuizLeaderboardData> {
    return value
}

private fun State<List<QuizLeaderboardData>>.unwrapUserList(): List<QuizLeaderboardData> {
    return value
}


/**
 * Returns the page number currently held by currentPageState, which PageNavigationBar uses to mark
 * the selected page.
 */
private fun State<Int>.unwrapCurrentPage(): Int {
    return value
}

/**
 * LeaderboardContent calls this twice, once for total and once for the null-data check, and both
 * calls read the same current value.
 */
private fun State<QuizLeaderboardResponse>.unwrap(): QuizLeaderboardResponse {
    return value
}
