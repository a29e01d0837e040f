package app.leaderboard.ui

import androidx.compose.ui.graphics.Color

/** The colours of the quiz report's charts: four series, and the track behind a progress bar. */
object LeaderboardComposables {
    val primaryColor = Color(0xFF793AC9)
    val highlightColor = Color(0xFFF59E0B)
    val surfaceColor = Color(0xFF14B8A6)
    val trackColor = Color(0xFF9E9E9E)
    val trackBackgroundColor = Color(0xFFF1EFFF)
}

val primaryColor = LeaderboardComposables.primaryColor
val highlightColor = LeaderboardComposables.highlightColor
val surfaceColor = LeaderboardComposables.surfaceColor
val trackColor = LeaderboardComposables.trackColor

fun primaryColor() = LeaderboardComposables.primaryColor
fun highlightColor() = LeaderboardComposables.highlightColor
fun surfaceColor() = LeaderboardComposables.surfaceColor
fun trackColor() = LeaderboardComposables.trackColor
