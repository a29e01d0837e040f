/*
 * Draws one selectable row: a radio button showing the checked state next to a text label,
 * followed by a fixed gap below the row. The chip keeps no state of its own; the caller decides
 * whether it is checked and supplies any click handling through the modifier.
 */
package app.ui.auth

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import androidx.compose.ui.res.colorResource

@Composable
fun ChoiceChip(
    modifier: Modifier = Modifier,
    text: String = "",
    checked: Boolean = false,
    onSelected:(Int)->Unit = {}
) {
    // The caller's modifier is applied first, so its click handler, border, background and padding
    // wrap the row, which then fills the width and clips its content to 4dp corners.
    Row(
        modifier =
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(4.dp)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Selection is handled by the caller's modifier, so the button itself takes no clicks
        RadioButton(
            selected = checked,
            onClick = null,
            colors = RadioButtonDefaults.colors(
                selectedColor = colorResource(id = R.color.stroke_blue_color)
            )
        )
        Spacer(modifier = Modifier.size(10.dp))
        Text(
            text = text,
            style = TextStyle(
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight(500),
                    fontFamily = FontFamily(Font(R.font.inter_medium_500))
            )
        )
    }
    // This 12dp gap is emitted after the Row rather than inside it, so the caller's layout places
    // it, and it separates one chip from the next.
    Spacer(modifier = Modifier.size(12.dp))
}
