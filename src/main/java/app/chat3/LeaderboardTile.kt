/*
 * Renders one leaderboard row in Jetpack Compose from a LeaderBoardTileData: a rank marker, an
 * avatar and the user name with the test duration. The rank sets the tint, border and marker:
 * ranks 1 to 3 get their own colors and icon, and ranks above 3 show the plain number. The avatar
 * is loaded by Coil from userIcon, with load failures passed to logImageError, or falls back to a
 * blue box with the name's initial. isRecyclerView picks one of two layouts, a single line or a
 * stacked column. Nothing is remembered, so every value is recomputed from the data on each
 * recomposition.
 */
package app.chat3

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import com.galridex.reader.fragments.LeaderBoardTileData
import commonresources.CommonFontRes
import resources.DrawableRes
import resources.FontRes

/**
 * Used only as AsyncImage's onError callback. It writes the error state to the log under the tag
 * "CoilImage" and does not change what is drawn.
 */
private fun logImageError(it: AsyncImagePainter.State.Error) {
    Log.e("CoilImage", "Error loading image: $it")
}

/**
 * The caller's modifier comes first in the outer Row's chain, so it is applied before the tile's
 * own sizing, clip, border, background and padding. When isRecyclerView is left at its default of
 * false, the stacked layout is used.
 */
@Composable
fun LeaderboardTile(
    modifier: Modifier = Modifier, leaderBoardTileData: LeaderBoardTileData,
    isRecyclerView: Boolean = false
) {
    // Both color choices, the icon choice and the number-or-icon branch all depend on this single
    // value.
    val rank = leaderBoardTileData.rank
    // The background is always drawn at 0.1 alpha, so these colors act only as tints. For example,
    // rank 1 becomes 0xFEAA3A at 10% opacity, and every rank outside 1 to 3 gets white.
    val backgroundColor = when (rank) {
        1 -> Color(0xFFFEAA3A)
        2 -> Color(0xFFF0F4F7)
        3 -> Color(0xFFD3975F)
        else -> Color(0xFFFFFFFF)
    }
    // This matches the background colors for ranks 1 to 3. The else case uses light gray instead
    // of white, so ordinary rows still get a visible outline.
    val borderColor = when (rank) {
        1 -> Color(0xFFFEAA3A)
        2 -> Color(0xFFF0F4F7)
        3 -> Color(0xFFD3975F)
        else -> Color(0xFFF0F4F7)
    }

    // Read only when rank is 3 or less. A rank of 0 or below also fails the rank > 3 test, so it
    // lands in else and shows the 2nd-position icon.
    val iconResId = when (rank) {
        1 -> DrawableRes.leaderboard_1st_position_icon
        2 -> DrawableRes.leaderboard_2nd_position_icon
        3 -> DrawableRes.leaderboard_3rd_position_icon
        else -> DrawableRes.leaderboard_2nd_position_icon
    }

    // Modifier order matters here. The clip comes before the border and background so the tint
    // stays inside the 5dp rounded corners. The padding comes last so it insets the content, not
    // the border.
    Row(
        modifier = modifier
            .fillMaxWidth().wrapContentHeight().clip(RoundedCornerShape(5.dp))
            .border(
                width = 1.dp,
                // Ranks 1 and 3 get a faded border, rank 2 and unranked tiles keep the full color
                if (rank != 2 && rank <= 3) borderColor.copy(alpha = 0.1f) else borderColor,
                RoundedCornerShape(5.dp)
            )
            .background(backgroundColor.copy(alpha = 0.1f))
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {

        // Example: rank 7 fails all three when-blocks, gets a white tint and a full gray border,
        // and shows the text "7" instead of an icon.
        if (rank > 3) {
            Text(
                text = rank.toString(),
                style = TextStyle(
                    color = Color(0xFF9AAFBF),
                    fontSize = 12.sp,
                    fontFamily = FontFamily(Font(
                        FontRes.manrope_regular,
                    )),
                ),
            )
            // The gap is 20dp after a number but 16dp after the 16dp-wide icon.
            Spacer(modifier = Modifier.size(20.dp))
        } else {
            // painterResource is called inside the composition here, and only for ranks 3 or
            // below.
            val icon: Painter = painterResource(iconResId)
            Image(
                painter = icon,
                contentDescription = "Rank icon",
                modifier = Modifier.size(width = 16.dp, height = 24.dp),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.size(16.dp))
        }
        // An avatar URL that is null or empty goes to the initial fallback. While the image loads,
        // ic_profile_new is shown as the placeholder.
        if (!leaderBoardTileData.userIcon.isNullOrEmpty()) {
            AsyncImage(
                model = leaderBoardTileData.userIcon,
                contentDescription = "User image",
                modifier = Modifier
                    .size(24.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .border(1.dp, Color.White, RoundedCornerShape(8.dp)),
                placeholder = painterResource(DrawableRes.ic_profile_new),
                onError = {
                    logImageError(it)
                },
                contentScale = ContentScale.FillHeight
            )
        } else {
            // Without a user image, show the first letter of the user name
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFF2060FD))
                    .border(1.dp, Color(0xFF2060FD), RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center
            ) {
                // Example: "sam" gives "S". A null or empty name gives empty text, leaving only
                // the plain blue square.
                val userName = leaderBoardTileData.userName
                Text(
                    text = if (!userName.isNullOrEmpty()) userName[0].uppercase() else "",
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 12.sp,
                        fontFamily = FontFamily(Font(
                            CommonFontRes.inter_regular_400,
                        )),
                    ),
                )
            }
        }
        // The gap between the avatar and the name text is the same 16dp in both layouts.
        Spacer(modifier = Modifier.size(16.dp))
        // When true, the name and duration share one line and the duration sits at the trailing
        // edge. When false, the duration sits under the name.
        if (isRecyclerView) {
            Row(
                modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = leaderBoardTileData.userName,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TextStyle(
                        color = Color(0xFF3C4852),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        fontFamily = FontFamily(Font(
                            FontRes.manrope_semibold,
                        )),
                        lineHeight = 20.sp,
                    ),
                )

                // The weight takes all the leftover width in the fillMaxWidth row, which pushes
                // the duration to the end.
                Spacer(modifier = Modifier.weight(1f))

                Text(
                    text = leaderBoardTileData.durationOfTest,
                    maxLines = 1,
                    style = TextStyle(
                        color = Color(0xFF878C90),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        fontFamily = FontFamily(Font(
                            FontRes.manrope_regular,
                        )),
                        lineHeight = 20.sp,
                    ),
                )
            }
        } else {
            // This Column has no width fill, so it is only as wide as its longer text.
            Column(
                modifier = Modifier.wrapContentHeight(),
                verticalArrangement = Arrangement.Center,
            ) {
                Text(
                    text = leaderBoardTileData.userName,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TextStyle(
                        color = Color(0xFF3C4852),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        fontFamily = FontFamily(Font(
                            FontRes.manrope_semibold,
                        )),
                        lineHeight = 20.sp,
                    ),
                )

                // This 2dp gap is the only vertical space between the name and the duration in the
                // stacked layout.
                Spacer(modifier = Modifier.size(2.dp))

                Text(
                    text = leaderBoardTileData.durationOfTest,
                    maxLines = 1,
                    style = TextStyle(
                        color = Color(0xFF878C90),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        fontFamily = FontFamily(Font(
                            FontRes.manrope_regular,
                        )),
                        lineHeight = 20.sp,
                    ),
                )
            }
        }
    }
}
