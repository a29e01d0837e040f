/*
 * Draws a full-width dark bar that shows how many pinned messages there are and an arrow showing
 * whether the pinned list is open. A click anywhere on the bar calls the caller's toggle callback.
 * The bar keeps no state, so the caller must flip isPinnedMessageOpen itself for the arrow to
 * change.
 */
package app.chat3

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.galridex.reader.R

/**
 * pinMessages is only counted and never read item by item, so its element type does not matter; an
 * empty list shows "0 Pinned".
 */
@Composable
fun PinnedMessagesBar(
    modifier: Modifier = Modifier,
    pinMessages: List<*>,
    onTogglePinnedMessages: () -> Unit,
    isPinnedMessageOpen: Boolean = false
){

    // clickable comes before padding, so the 16 dp padding lies inside the touch area and the
    // whole bar responds to taps.
    Row(
        modifier = modifier.fillMaxWidth()
            .background(Color(0xFF18181A))
            .clickable(onClick = {
                onTogglePinnedMessages()
            })
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ){
        // SpaceBetween on the outer Row pushes this pin-and-count group to the start and the arrow
        // to the end.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                painter = painterResource(R.drawable.ic_pin),
                contentDescription = null,
                tint = Color(0xFFCEA511)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text("${pinMessages.size} Pinned",
                color = Color(0xFFCEA511),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // The arrow points up while the list is open and down while it is closed.
        Icon(
            imageVector = if (isPinnedMessageOpen) {
                Icons.Filled.KeyboardArrowUp
            } else Icons.Filled.KeyboardArrowDown,
            contentDescription = null,
            tint = Color.White
        )
    }
}
