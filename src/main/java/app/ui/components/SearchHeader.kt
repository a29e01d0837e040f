/*
 * Renders a stateless header made of a 1 dp full-width divider on top of a lilac panel with
 * rounded bottom corners. The panel holds a small grey description and a centered row with a
 * "Close" label and a dropdown-arrow icon. Both the label and the icon call the same onClosePress
 * callback, so the caller decides what closing means and keeps any visibility state.
 */
package app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R

@Composable
fun HeaderBar(
    modifier: Modifier = Modifier,
    description: String,
    onClosePress: () -> Unit,
) {
    // The outer Column uses a fresh Modifier instead of the caller's modifier. The divider
    // therefore always spans the full width, while the caller's modifier only affects the panel
    // below it.
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Thin separator above the header panel
        Divider(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color(0xFFF1EFFF)),
        )
        // clip runs before background so the fill follows the 16 dp rounded bottom corners. The
        // top corners stay square so the panel meets the divider flush. Horizontal padding is
        // applied after background, so the color reaches the edges while the content is inset by
        // 16 dp.
        Column(
            modifier =
                modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(bottomEnd = 16.dp, bottomStart = 16.dp))
                    .background(Color(0xFFF1EFFF))
                    .padding(horizontal = 16.dp),
        ) {
            // Space between sections
            Spacer(modifier = Modifier.height(10.dp))

            // The description has no line limit, so long text wraps inside the 16 dp side insets.
            Text(
                text = description,
                style =
                    TextStyle(
                        color = Color(0xFF78767A),
                        fontSize = 12.sp,
                        fontFamily = FontFamily(Font(R.font.inter_regular_400)),
                    ),
            )

            // Space between sections
            Spacer(modifier = Modifier.height(16.dp))

            // Center arrangement keeps the label, spacer and icon grouped in the middle of the
            // row. Vertical centering lines up the 12 sp text with the icon.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This clickable covers only the text's own bounds, not the whole row.
                Text(
                    text = "Close",
                    modifier = Modifier.clickable { onClosePress() },
                    style =
                        TextStyle(
                            color = Color.Black,
                            fontSize = 12.sp,
                            fontFamily = FontFamily(Font(R.font.inter_medium_500)),
                        ),
                )
                // Space between sections
                Spacer(modifier = Modifier.width(4.dp))
                // The icon has its own clickable that calls the same callback, so a tap on either
                // element closes. Taps on the 4 dp spacer between them trigger nothing.
                Image(
                    imageVector = Icons.Filled.ArrowDropDown,
                    contentDescription = "Expand dropdown menu",
                    modifier = Modifier.clickable { onClosePress() },
                )
            }
            // Space between sections
            Spacer(modifier = Modifier.height(10.dp))
        }
    }
}
