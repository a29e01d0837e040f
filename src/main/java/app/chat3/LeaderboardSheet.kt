/*
 * Renders a rounded white card for leaderboard entries. It has a title row with an optional "(Top
 * 50)" suffix and a close icon, then an ItemPager that shows the tiles. The caller owns both the
 * PagerState and the selected page index, so this composable keeps no state of its own. Whenever
 * page changes, an effect moves the pager to that page. Close taps and pager navigation requests
 * are passed back out through the two callbacks.
 */
package app.chat3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galridex.reader.fragments.LeaderBoardTileData

import app.common.R
import com.galridex.reader.R as LeaderboardR

@Composable
fun LeaderboardContent(
    modifier: Modifier = Modifier,
    leaderBoardTileDataList: List<LeaderBoardTileData>,
    title: String,
    isTop50: Boolean,
    onClosePress: () -> Unit,
    page: Int,
    pagerState: PagerState,
    onNavigateToPage: (index: Int) -> Unit
) {
    // Keep the pager on the selected page
    LaunchedEffect(page) {
        // The effect is keyed on page, so it runs on first composition and again on each new page
        // value. If page changes while a scroll is still running, the old coroutine is cancelled
        // and a new one starts. scrollToPage jumps straight to the page with no animation.
        pagerState.scrollToPage(page)
    }
    // This is used only as the 12dp vertical gap between the title row and the pager, not as a
    // tile size.
    val tileWidth = 12.dp

    val borderWidth = 1.dp
    // The order matters: the border is drawn on the outer bounds, then content is clipped to the
    // same 12dp corners so the white background stays inside the rounded shape, and the 12dp
    // padding is added last, inside the fill.
    val headerModifier = modifier.fillMaxWidth()
        .wrapContentHeight()
        .border(
            BorderStroke(borderWidth, Color.White), RoundedCornerShape(12.dp)
        )
        .clip(
            RoundedCornerShape(12.dp)
        )
        .background(Color.White)
        .padding(12.dp)
    
    Column (
        modifier = headerModifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .wrapContentHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // For example, title "Weekly" with isTop50 true shows "Weekly (Top 50)"; with isTop50
            // false it shows just "Weekly".
            Text(
                text =if(isTop50) {
                    "$title (Top 50)"
                } else
                    title,
                style = TextStyle(
                    color = Color(0xFF3C4852),
                    fontSize = 14.sp,
                    fontFamily = FontFamily(Font(R.font.poppins_semibold))
                )
            )
            // The weighted spacer takes up all leftover width, which pushes the close icon to the
            // right edge of the row.
            Spacer(Modifier.weight(1f))
            Image(
                painter = painterResource(LeaderboardR.drawable.leaderboard_close_icon),
                contentDescription = "Close icon",
                modifier = Modifier.size(24.dp).clickable { onClosePress() },
            )
        }
        Spacer(Modifier.size(tileWidth))

        // ItemPager gets the caller's PagerState, so the scroll effect above and any swipes inside
        // the pager act on the same state.
        ItemPager(
            modifier = Modifier.fillMaxWidth()
                .wrapContentHeight(),
            items = leaderBoardTileDataList, pageCount = page,
            pagerState = pagerState, onNavigateToPage = onNavigateToPage
        )

    }
}
