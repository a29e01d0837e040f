/*
 * Draws one bordered two-row cell: a shaded top box holding the bold section name, a divider line,
 * and a white bottom box holding the regular-weight section value. The caller's modifier sizes the
 * whole cell, and each inner box fills that width. Both boxes are capped between 68 and 80 dp
 * tall, so a long name or value cannot make one cell grow far taller than its neighbours.
 */
package app.chat3

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridex.reader.R

@Composable
fun sectionItem(
    modifier: Modifier,
    sectionName: String,
    sectionValue: String
) {
    // The caller's modifier comes first in the chain, so a width it sets (such as a row weight)
    // takes effect before the wrap and the border; the border then outlines both halves and the
    // divider together.
    Column(
        modifier = modifier
            .wrapContentWidth()
            .wrapContentHeight()
            .border(1.dp, Color(0xFFCAC5C9)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // heightIn sets a 68 dp minimum so short names still give cells of equal height, and an 80
        // dp maximum beyond which the text is clipped instead of stretching the cell.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(68.dp, 80.dp)
                .background(Color(0xFFF5EFF3)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = sectionName,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 10.dp),
                style = TextStyle(
                    color = Color(0xFF1D1B1E),
                    fontSize = 12.sp,
                    fontFamily = FontFamily(Font(R.font.manrope_bold)),
                    fontWeight = FontWeight(700)
                )
            )
        }
        // This 1 dp line matches the outer border colour, so the header and value halves look like
        // one framed cell.
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Color(0xFFCAC5C9))
        )
        // The value half uses the same 68 to 80 dp bounds as the header half, so a cell is at most
        // 80 + 1 + 80 = 161 dp tall.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(68.dp, 80.dp)
                .background(Color.White),
            contentAlignment = Alignment.Center
        ) {
            // The 20 dp vertical padding takes 40 dp of the 80 dp maximum, which leaves about 40
            // dp for the value text itself.
            Text(
                text = sectionValue,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 20.dp),
                style = TextStyle(
                    color = Color(0xFF1D1B1E),
                    fontSize = 12.sp,
                    fontFamily = FontFamily(Font(R.font.manrope_regular)),
                    fontWeight = FontWeight(500)
                ),
            )
        }
    }

}
