/*
 * Builds the in-person meeting top bar in Jetpack Compose: a title row with back and overflow
 * buttons, then an optional row of status icons. TopBar takes the title text and both callbacks
 * from the title item and passes them to the private Titlebar. It then draws one image for each
 * status item. The preview functions supply sample data and empty callbacks.
 */
package us.zoom.meeting.inperson.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import us.zoom.meeting.inperson.data.ZmStatusBarItem
import us.zoom.meeting.inperson.data.ZmTitleBarItem
import us.zoom.proguard.ZmTheme
import us.zoom.videomeetings.R

/**
 *  Top bar of InPerson meetings
 */
@Composable
fun TopBar(modifier: Modifier = Modifier,titleItem: ZmTitleBarItem, statusItem: List<ZmStatusBarItem>? = null){
    Column(modifier = modifier){
        Titlebar(title = titleItem.title, onBackClicked =titleItem.onBackClicked, onMoreClicked = titleItem.onMoreClicked)
        // A null list skips the status row. An empty list still adds the 32dp row, which then has
        // no icons.
        statusItem?.let { item ->
            val modifier = Modifier.height(32.dp).padding(horizontal = 8.dp)
            Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically){
                item.forEach {
                    // Each icon is announced through its description string resource.
                    // ContentScale.Fit scales the drawable to fit without cropping.
                    Image( painter = painterResource(it.iconRes), contentDescription = stringResource(it.descriptionRes), modifier = Modifier.padding(4.dp), contentScale = ContentScale.Fit)
                }
            }
        }
    }

}

/**
 * Shows the full bar with a title and two sample status items, so the status row is visible in the
 * preview.
 */
@Composable
@Preview
fun PreviewTopBar(){
    // Sample status items: recording and AI companion
    val statusItem = mutableListOf<ZmStatusBarItem>().apply {
        add(ZmStatusBarItem( R.drawable.zm_ic_status_rec_stopped_vector, R.string.zm_record_status_recording){})
        add(ZmStatusBarItem( R.drawable.zm_ic_status_aic_vector, R.string.zm_ai_companion_576027){})
    }
    TopBar(Modifier, ZmTitleBarItem(stringResource(R.string.zm_personal_meeting_title_801548),{},{}),statusItem)
}

@Composable
private fun Titlebar(
    title: String,
    onBackClicked: () -> Unit,
    onMoreClicked: () -> Unit){
    Column(horizontalAlignment = Alignment.Start) {
        // SpaceBetween puts the back button at the start and the overflow button at the end. The
        // title sits between them.
        Row(
            modifier = Modifier.fillMaxWidth().height(48.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            IconButton(onClick = { onBackClicked() }){
                Icon(painter = painterResource(R.drawable.zm_ic_arrow_back), contentDescription = stringResource(R.string.zm_cabb_btn_go_back), modifier = Modifier.size(16.dp), tint = ZmTheme.colors.titleTextColor)
            }
            // The explicit 17sp fontSize takes precedence over the size in the titleMedium style.
            Text(title, color = ZmTheme.colors.titleTextColor, fontSize = 17.sp, style = MaterialTheme.typography.titleMedium)
            IconButton(onClick = { onMoreClicked() }){
                Icon(imageVector = Icons.Filled.MoreVert, contentDescription = null, modifier = Modifier.size(16.dp), tint = ZmTheme.colors.titleTextColor)
            }
        }
    }
}

@Composable
@Preview
fun PreviewTitleBar(){
    // Previews the title row alone, with no-op back and overflow callbacks.
    Titlebar(stringResource(R.string.zm_personal_meeting_title_801548),{},{})
}
