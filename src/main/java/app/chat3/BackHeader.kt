/*
 * Draws a full-width white header row with a 24dp back-arrow image on the left, an 8dp gap, and
 * the caller's title in bold dark text. Tapping the arrow calls the supplied callback.
 */
package app.chat3

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp


import app.common.R

@Composable
fun HeaderBar(modifier: Modifier, headerName: String, onArrowClick: () -> Unit) {
    // The caller's modifier is applied first, so its settings come before the full width, white
    // background and 16dp padding. The background is set before the padding, so the white fill
    // also covers the padded area.
    val headerModifier = modifier.fillMaxWidth()
        .background(Color.White)
        .padding(16.dp)
    Row(
        modifier = headerModifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        val arrowLeftIcon = painterResource(R.drawable.ic_arrow_left_new)
        Image(
            painter = arrowLeftIcon,
            contentDescription = "Arrow back press",
            modifier = Modifier.size(24.dp).clickable { onArrowClick() },
        )
        Spacer(Modifier.size(8.dp))
        // The title is not limited to one line or ellipsized here, so a long headerName can wrap
        // and make the row taller.
        Text(
            text = headerName,
            style = TextStyle(
                color = Color(0xFF1D1B1E),
                fontSize = 18.sp,
                fontWeight = FontWeight(700),
                fontFamily = FontFamily(Font(R.font.manrope_medium))
            )
        )
    }
}
