/*
 * Fills the available area with a repeated, rotated copy of a text string, drawn through the
 * platform canvas. The composable only hands its settings to drawTiledText, which runs on every
 * draw pass. That function measures the text once, steps across the canvas in a grid, shifts every
 * odd column down by half a row, and rotates each copy about its own starting point.
 */
package app.chat3

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

@Composable
fun tiledWatermark(
    text: String,
    textSize: TextUnit = 12.sp,
    color: Color = Color(0x85858566),
    rotation: Float = -20f,
    horizontalSpacing: Float = 300f,
    verticalSpacing: Float = 300f
) {
    Canvas(modifier = Modifier.fillMaxSize()) {
        drawTiledText(
            text = text,
            color = color,
            rotation = rotation,
            horizontalSpacing = horizontalSpacing,
            verticalSpacing = verticalSpacing,
            textSize = textSize
        )
    }
}

private fun DrawScope.drawTiledText(
    text: String,
    horizontalSpacing: Float,
    verticalSpacing: Float,
    textSize: TextUnit,
    color: Color,
    rotation: Float
) {
    // The Paint is built again on every draw, so changes to colour or size show up on the next
    // frame without extra state.
    val paint = Paint().apply {
        this.color = color.toArgb()
        this.textSize = textSize.toPx()
        isAntiAlias = true
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }

    val textWidth = paint.measureText(text)
    val textHeight = paint.fontMetrics.bottom - paint.fontMetrics.top + verticalSpacing
    // With a text width of 80 px and the default spacing of 300, each column is 380 px apart. Both
    // this step and the row step must be positive, because Kotlin's step throws on zero or
    // negative values.
    val horizontalStep = (textWidth + horizontalSpacing).toInt()

    for (x in 10 until size.width.toInt() step horizontalStep) {
        for (y in 10 until size.height.toInt() step textHeight.toInt()) {
            // Every other column is shifted down by half a row
            val verticalOffset = if ((x / horizontalStep) % 2 != 0) {
                textHeight / 2
            } else 0f

            val translatedY = y + verticalOffset

            drawContext.canvas.nativeCanvas.apply {
                // save and restoreToCount keep each rotation local to one copy, and the finally
                // block makes sure the restore happens even if drawText throws. Without them the
                // rotations would add up across tiles.
                val saveCount = save()
                // The pivot is the text's start point, with y as the baseline, so each copy tilts
                // in place rather than around the canvas origin.
                rotate(rotation, x.toFloat(), translatedY)

                try {
                    drawText(
                        text,
                        x.toFloat(),
                        translatedY,
                        paint
                    )
                } finally {
                    restoreToCount(saveCount)
                }
            }
        }
    }
}
