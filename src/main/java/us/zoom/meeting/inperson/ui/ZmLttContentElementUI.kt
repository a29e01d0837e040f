/*
 * Renders a scrollable message transcript with Jetpack Compose. ContentList lays out a LazyColumn
 * and sends each ZmChatMessage to a builder by subtype: a rounded name tag for speakers, or
 * full-width text for content. A derived length of the last content message and the message count
 * together key an effect that scrolls to the last item. This keeps the newest entry visible both
 * when messages are appended and when the last message's text grows in place. The preview
 * functions feed sample messages to the same builders.
 */
package us.zoom.meeting.inperson.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import us.zoom.meeting.inperson.ZmPersonalMeetingMgr
import us.zoom.proguard.PrismTheme
import us.zoom.proguard.ZmChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The caller owns listState and coroutineScope, so it can read or drive the same scroll position
 * that this list moves to the newest item.
 */
@Composable
fun ContentList(
    modifier: Modifier,
    messages: List<ZmChatMessage>,
    listState: LazyListState,
    coroutineScope: CoroutineScope,
    onClick: () -> Unit
) {
    // The interaction source is remembered and indication is null, so a tap anywhere on the list
    // calls onClick without any ripple or pressed feedback.
    Box(
        modifier =
            modifier
                .fillMaxSize()
                .clickable(remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onClick() })
        ) {
        if (messages.isEmpty()) {

        }
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(4.dp),
            state = listState
        ) {
            // Both speaker types render a name tag. Content renders the content text.
            itemsIndexed(messages) { index, item ->
                when (item) {
                    is ZmChatMessage.Speaker -> fillSpeakerItem(item, index)
                    is ZmChatMessage.DefaultSpeaker -> fillDefaultSpeakerItem(item, index)
                    is ZmChatMessage.Content -> fillContentItem(item)
                }
            }
        }

        // text length of the last content message, recomputed when the message list changes
        val lastMessageLength by remember(messages) { derivedStateOf {
            // An empty list gives null here and falls through to 0. A speaker as the last message
            // also yields 0. For example, a last content message with text "Hello" gives 5.
            messages.lastOrNull()?.let { lastMessage ->
                if(lastMessage is ZmChatMessage.Content)
                    // The labelled return exits the derivedStateOf lambda, not ContentList.
                    return@derivedStateOf lastMessage.text.length
            }
            return@derivedStateOf 0
        } }

        // keep the newest message in view while its text grows
        LaunchedEffect(lastMessageLength, messages.size) {
            // The scroll runs in the caller's scope rather than the effect's own scope. A restart
            // of the effect therefore does not cancel a scroll that is already in progress.
            coroutineScope.launch {
                val listSize = messages.size
                if (listSize > 0) {
                    // With listSize greater than 0, the index is always listSize - 1; five
                    // messages scroll to index 4.
                    listState.scrollToItem(maxOf(listSize - 1, 0))
                } else {
                    // An empty list resets the position to the top.
                    listState.scrollToItem(0)
                }
            }
        }
    }
}


/**
 * Wraps the name tag in a 48dp full-width row, so every default speaker tag gets the same height,
 * is left-aligned and is centred vertically.
 */
@Composable
private fun fillDefaultSpeakerItem(item: ZmChatMessage.DefaultSpeaker, index: Int) {
    val currentNameText = item.name
    Row(
        modifier = Modifier.height(48.dp).fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Modifier order matters here: the outer padding spaces the tag from its neighbours, the
        // rounded background is drawn inside that padding, and the inner 4dp pads the text within
        // the pill. The empty clearAndSetSemantics hides the tag from accessibility services.
        Text(
            modifier = Modifier.padding(
                start = 8.dp, top = 12.dp, end = 8.dp, bottom = 4.dp
            ).background(PrismTheme.colors.speakerTagBackground, RoundedCornerShape(16.dp), ).padding(4.dp).clearAndSetSemantics {
            },
            text = currentNameText,
            color = PrismTheme.colors.speakerTagText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
        )
    }
}

/**
 * Draws the same tag as the default speaker, but without the fixed-height row, so its height
 * follows the text.
 */
@Composable
private fun fillSpeakerItem(item: ZmChatMessage.Speaker, index: Int) {
    val currentNameText = item.name
    Text(
        modifier = Modifier.padding(
            start = 8.dp, top = 12.dp, end = 8.dp, bottom = 4.dp
        ).background(PrismTheme.colors.speakerTagBackground, RoundedCornerShape(16.dp), ).padding(4.dp).clearAndSetSemantics {
        },
        text = currentNameText,
        color = PrismTheme.colors.speakerTagText,
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
    )
}

/**
 * Uses the colour provider from ZmPersonalMeetingMgr when there is one. If getColorProvider
 * returns null, it falls back to a fixed light background colour.
 */
private fun resolveBgColor(name:String):Color {
    val pmMgr = ZmPersonalMeetingMgr.getColorProvider()
    return pmMgr?.let { Color(it.getColorBgByName(name)) }?:Color(0xFFFDF4C7)
}

/**
 * Each content message sets its own horizontal alignment and text direction.
 */
@Composable
private fun fillContentItem(item: ZmChatMessage.Content) {

    val currentNameText = item.text
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp).align(item.alignment).clearAndSetSemantics {
                // Clearing the semantics and setting this description makes a screen reader
                // announce the text followed by descriptionSuffix as one utterance.
                contentDescription = item.text + item.descriptionSuffix
            },
            text = currentNameText,
            color = PrismTheme.colors.contentText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            style = TextStyle(
                lineHeight = 26.sp,
                textDirection = item.textDirection,
            )
        )
    }
}


/// preview

@Preview
@Composable
fun PreviewContentItem() {

    // Previews a single content item on its own, outside any list.
    fillContentItem(
        ZmChatMessage.Content(
            text = "Now all you need is your Android phone or watch to securely lock, unlock and start your car.",
            timestamp = "11:11:11",
        )
    )
}

@Preview
@Composable
fun PreviewContentList() {
    // Speaker and content entries alternate, and the list ends with two content items. This makes
    // the last message content, so the scroll key has a non-zero length.
    val messages = mutableListOf<ZmChatMessage>().apply {
        add(ZmChatMessage.DefaultSpeaker(
            "10:10:10"
        ) { _, _, _ -> })
        add(ZmChatMessage.Content(
            text = "Now all you need is your Android phone or watch to securely lock, unlock and start your car.",
            timestamp = "11:11:11",
        ))
        add(ZmChatMessage.DefaultSpeaker(
            "10:10:10"
        ) { _, _, _ -> })
        add(ZmChatMessage.Content(
            text = "1 Now all you need is your Android phone or watch to securely lock, unlock and start your car. Now all you need is your Android phone or watch to securely lock, unlock and start your car.",
            timestamp = "11:11:11",
        ))
        add(ZmChatMessage.Content(
            text = "2 Now all you need is your Android phone or watch to securely lock, unlock and start your car. Now all you need is your Android phone or watch to securely lock, unlock and start your car.",
            timestamp = "11:11:11",
        ))

    }
    // The preview creates its own list state and coroutine scope because ContentList does not
    // create them.
    ContentList(modifier = Modifier,messages = messages, listState = rememberLazyListState(), coroutineScope = rememberCoroutineScope() , onClick = {})
}

@Preview
@Composable
fun PreviewDefaultSpkearItem() {
    // Previews a default speaker tag with a callback that does nothing and index 0.
    fillDefaultSpeakerItem(
        ZmChatMessage.DefaultSpeaker("10:10:10") { _, _, _ -> },0
    )
}

@Preview
@Composable
fun PreviewSpkearItem() {
    // Previews a plain speaker tag with index 0.
    fillSpeakerItem(
        ZmChatMessage.Speaker("10:10:10"),0
    )
}
