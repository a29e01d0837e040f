/*
 * Shows leaderboard tiles as a paged grid of six tiles per page, split into two side-by-side
 * columns of up to three. Swiping is turned off, so the visible page changes only when the caller
 * reacts to onNavigateToPage and moves the pagerState it owns. The items list is cut into chunks
 * of six to fill each page, so the pager's page count must not exceed that chunk count. A row of
 * at most five page numbers with arrow buttons appears below the pager only when there is more
 * than one page.
 */
package app.chat3

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridex.reader.R
import com.galridex.reader.fragments.LeaderBoardTileData
import kotlin.math.abs

/**
 * pageCount feeds only the arrow buttons' enabled flags and targets; the highlighted page and the
 * page-number window are read from pagerState instead.
 */
@Composable
fun ItemPager(
    modifier: Modifier = Modifier,
    items: List<LeaderBoardTileData>,
    pageCount: Int,
    pagerState: PagerState,
    onNavigateToPage: (Int) -> Unit
) {
    // Through their weights, the pager takes 85% of the height and the pagination row the other
    // 15%; with six or fewer items the row is left out.
    Column(
        modifier = modifier.wrapContentWidth().fillMaxHeight(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Pager Content
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .wrapContentWidth()
                .fillMaxHeight()
                .weight(.85f),
            pageSize = PageSize.Fill,
            verticalAlignment = Alignment.Top,
            userScrollEnabled = false
        ) { page ->
            // Each page shows one chunk of 6 items
            val chunkedList = items.chunked(6)[page]
            // This page's chunk comes from re-chunking the whole list, e.g. 14 items give chunks
            // of 6, 6 and 2, so page 2 shows two tiles; a page index past the last chunk would
            // throw.
            Row(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxHeight()
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Both columns share i: the first loop leaves it at min(3, chunk size), and the
                // second column starts there, so no tile is drawn twice.
                var i = 0
                // Render first 3 items in the first column
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    while (i < 3 && i < chunkedList.size) {
                        // A chunk of three or fewer tiles fills only the first column, and those
                        // tiles get isRecyclerView set; in a fuller chunk the first three are
                        // drawn without it.
                        if (chunkedList.size <= 3) {
                            LeaderboardTile(
                                leaderBoardTileData = chunkedList[i],
                                isRecyclerView = true
                            )
                        } else {
                            LeaderboardTile(
                                leaderBoardTileData = chunkedList[i]
                            )
                        }
                        i++
                    }
                }
                // Render remaining items in a column
                if (i < chunkedList.size) {
                    // Built only when the chunk holds more than three tiles, e.g. a chunk of 5
                    // puts indices 3 and 4 here.
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        for (j in i until chunkedList.size) {
                            LeaderboardTile(
                                modifier = Modifier.wrapContentHeight().fillMaxWidth(),
                                leaderBoardTileData = chunkedList[j]
                            )
                        }
                    }
                }
            }
        }

        // More than six items means at least two chunks; six or fewer shows a single page with no
        // controls.
        if (items.size > 6) {
            // Pagination UI (Prev | 1 2 3 4 5 | Next)
            Spacer(modifier = Modifier.size(12.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(.15f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // Previous Button
                IconButton(
                    onClick = { onNavigateToPage(pageCount - 1) },
                    modifier = Modifier.size(16.dp),
                    enabled = pageCount > 0
                ) {
                    Icon(
                        rememberVectorPainter(Icons.AutoMirrored.Filled.ArrowBack),
                        "",
                        tint = Color.White
                    )
                }

                // Page Numbers (Only Show Limited Pages)
                val start = pagerState.currentPage - 2
                // The window spans two pages either side of the current one and is pushed right
                // near the start, e.g. current page 0 gives start -2 and end 4, which the bounds
                // check trims to pages 0 to 4; with 7 pages and current page 5, the range 3 to 7
                // is trimmed to 3 to 6.
                var end = pagerState.currentPage + 2
                if (start < 0) {
                    end += abs(start)
                }
                Spacer(modifier = Modifier.size(8.dp))

                for (index in start..end) {
                    // Out-of-range indices are skipped here rather than clamped into start and
                    // end.
                    if (index in 0..<pagerState.pageCount) { // Ensure index is within bounds
                        // The current page is drawn inverted as a black box with white text, and
                        // tapping any box passes its zero-based index to onNavigateToPage.
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .background(
                                    if (index == pagerState.currentPage) Color.Black else Color.White,
                                    shape = RoundedCornerShape(2.dp)
                                )
                                .clickable { onNavigateToPage(index) },
                            contentAlignment = Alignment.Center
                        ) {
                            // Labels are one-based, so index 0 shows "1".
                            Text(
                                text = "${index + 1}",
                                style = TextStyle(
                                    fontSize = 10.sp,
                                    lineHeight = 16.sp,
                                    fontFamily = FontFamily(Font(R.font.manrope_regular)),
                                    fontWeight = FontWeight(400),
                                    color = if (index == pagerState.currentPage) Color.White else Color.Black
                                )
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.size(8.dp))

                // Next Button
                IconButton(
                    onClick = { onNavigateToPage(pageCount + 1) },
                    modifier = Modifier.size(16.dp),
                    enabled = pageCount < items.chunked(6).size - 1
                ) {
                    Icon(
                        rememberVectorPainter(Icons.AutoMirrored.Filled.ArrowForward),
                        contentDescription = "Next",
                        tint = Color.White
                    )
                }
            }
        }
    }
}
