/*
 * Draws a Canvas with one vertical line per audio level, each scaled to the loudest sample and
 * centred on the middle row.
 */
package us.zoom.meeting.inperson.ui

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

/** The recent audio levels as vertical lines, loudest full height, drawn while [show] is set. */
@Composable
fun WaveView(modifier: Modifier, audioData: List<Int>, color: Color, lineWidth: Float, show: Boolean) {
    Canvas(modifier) {
        if (!show || audioData.isEmpty()) return@Canvas
        // The floor of 1 keeps the division below from dividing by zero when every level is 0.
        val loudest = audioData.max().coerceAtLeast(1)
        val step = size.width / audioData.size
        // Example: with a height of 32 and levels [2, 4], the loudest is 4, so the lines reach 8
        // and 16 above and below the middle.
        audioData.forEachIndexed { i, level ->
            val half = size.height * level / loudest / 2
            // Each line sits in the middle of its slot: a width of 100 with 4 samples gives a step
            // of 25 and x values 12.5, 37.5 and so on.
            val x = step * i + step / 2
            drawLine(color, Offset(x, size.height / 2 - half), Offset(x, size.height / 2 + half), lineWidth)
        }
    }
}
