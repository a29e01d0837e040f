/*
 * Draws a tappable rounded chip. A single Box carries the shape, border, fill, click handling and
 * inner padding, and a Text inside it shows the label in a fixed 14 sp medium Inter style. Callers
 * must supply onClick and may override the colors, corner radius, border width and padding, which
 * are passed as plain numbers and converted to dp here.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R

@Composable
fun Chip(
    text: String = "Try 'from:@User' to find messages sent by them.",
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color.Red,
    cornerRadius: Float = 24f,
    contentColor: Color = Color(0xFF393F41),
    borderColor: Color = Color.Gray,
    borderWidth: Float = 1f,
    contentPadding: Int = 16,
    onClick: () -> Unit,
) {
    // The modifier order matters. The caller's modifier comes first, so it sets outer size and
    // placement. clip precedes clickable, so the ripple stays inside the rounded shape, and
    // padding comes after clickable, so the padded area still counts as touchable. With
    // cornerRadius 24f, the same 24.dp shape is used for clip, border and background.
    Box(
        modifier =
            modifier
                .clip(RoundedCornerShape(cornerRadius.dp))
                .border(
                    borderWidth.dp,
                    borderColor,
                    shape = RoundedCornerShape(cornerRadius.dp),
                ).background(
                    backgroundColor,
                    shape = RoundedCornerShape(cornerRadius.dp),
                ).clickable { onClick() }
                .padding(contentPadding.dp),
    ) {
        // The text fills the width left inside the padding and is aligned to the leading edge.
        // contentColor appears in both the color parameter and the style, so the result is the
        // same whichever one applies.
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            color = contentColor,
            textAlign = TextAlign.Start,
            style =
                MaterialTheme.typography.body1.copy(
                    color = contentColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontFamily(Font(R.font.inter_medium_500)),
                ),
        )
    }
}
