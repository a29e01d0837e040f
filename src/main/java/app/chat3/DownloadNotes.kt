/*
 * Draws a "Download Notes" block: a short divider, a bold heading and a tappable card showing a
 * book icon, a "Class notes" label and a small status marker. DownloadNotesSection lays out the
 * heading and passes its state and click callback unchanged to ClassNotesCard, which is the only
 * place the state is read. Nothing here holds state. The caller supplies a DownloadNotesState and
 * recomposes with a new one as the download moves on, while the card only reports taps back
 * through onDownloadClick.
 */
package app.chat3

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog.DownloadNotesState
import com.galridex.reader.R

/**
 * The caller's modifier is chained first, so its width (half the section when built by
 * DownloadNotesSection) applies while the height is always forced to 120dp.
 */
@Composable
fun ClassNotesCard(
    modifier: Modifier,
    downloadNotesUiState: app.catalog.DownloadNotesState,
    onDownloadClick: () -> Unit
) {
    Box(modifier = modifier
        .height(120.dp)
        .background(
            color = Color(0xFFEEEFFF),
            shape = RoundedCornerShape(4.dp)
        )
        .border(1.dp, Color.Gray, RoundedCornerShape(4.dp))
        .clickable(onClick = { onDownloadClick() }),
        contentAlignment = Alignment.Center
    ) {
        // Fills the 120dp box and centres the stack vertically: a 40dp icon, a 12dp gap and a row
        // about 16sp tall leave roughly equal space above and below.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painterResource(R.drawable.open_book),
                contentDescription = "open book icon for notes",
                modifier = Modifier.size(40.dp)
            )
            Spacer(modifier = Modifier.height(12.dp))
            // wrapContentWidth keeps the label and marker together as one centred unit instead of
            // spreading them across the card.
            Row(
                modifier = Modifier.wrapContentWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Class notes",
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        color = Color.Black,
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily(Font(R.font.manrope_regular)),
                        lineHeight = 16.sp
                    )
                )
                Spacer(modifier = Modifier.size(8.dp))
                // Only Downloading changes the marker; Available, Downloaded and Idle all draw the
                // same 12dp blue download icon.
                when (downloadNotesUiState) {
                    is app.catalog.DownloadNotesState.Available -> {
                        Image(
                            painterResource(R.drawable.download_icon_underlined_blue),
                            contentDescription = "download icon",
                            modifier = Modifier.size(12.dp)
                            )
                    }
                    is app.catalog.DownloadNotesState.Downloading -> {
                        // The spinner is sized to the icon's 12dp, so switching into or out of
                        // Downloading does not shift the label.
                        CircularProgressIndicator(
                            progress = 0.5f,
                            modifier = Modifier.size(12.dp),
                            color = Color.Blue,
                            strokeWidth = 4.dp
                        )
                    }
                    is app.catalog.DownloadNotesState.Downloaded -> {
                        Image(
                            painterResource(R.drawable.download_icon_underlined_blue),
                            contentDescription = "download icon",
                            modifier = Modifier.size(12.dp)
                        )
                    }
                    // Idle is matched by equality rather than with is, so it is a single object,
                    // not a class with instances.
                    app.catalog.DownloadNotesState.Idle -> {
                        Image(
                            painterResource(R.drawable.download_icon_underlined_blue),
                            contentDescription = "download icon",
                            modifier = Modifier.size(12.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Width fills the parent and height wraps the content, so the section grows only as tall as the
 * divider, spacers, heading and card need.
 */
@Composable
fun DownloadNotesSection( modifier: Modifier = Modifier,
                          downloadNotesUiState:app.catalog.DownloadNotesState,
                          onDownloadClick: () -> Unit) {
    Column(
        modifier = modifier.fillMaxWidth().wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The divider spans 75% of the width and is centred by the column's horizontal alignment.
        Divider(modifier = Modifier.fillMaxWidth(0.75f), color = Color.Gray, thickness = 1.dp)
        Spacer(modifier=Modifier.size(32.dp))
        Text(
            text = "Download Notes",
            style = TextStyle(
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight(700),
                fontFamily = FontFamily(Font(R.font.manrope_regular)),
                lineHeight = 20.sp
            )
        )
        Spacer(modifier = Modifier.size(32.dp))
        // The card takes half the section's width, and the state and callback are forwarded
        // unchanged.
        ClassNotesCard(modifier = Modifier.fillMaxWidth(0.5f), downloadNotesUiState = downloadNotesUiState, onDownloadClick = onDownloadClick)
    }

}
