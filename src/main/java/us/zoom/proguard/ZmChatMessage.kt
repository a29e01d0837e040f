package us.zoom.proguard

import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextDirection

/** One entry of the in-person meeting's live transcript: a speaker's tag or a line of text. */
sealed class ZmChatMessage {
    /** The name tag of a known speaker. */
    class Speaker(val name: String) : ZmChatMessage()

    /** The tag of a speaker not yet named, and what renaming them does (index, old name, new name). */
    class DefaultSpeaker(val name: String, val onRename: (Int, String, String) -> Unit) : ZmChatMessage()

    /** A transcribed line, read aloud with the suffix after it. */
    class Content(
        val text: String,
        val timestamp: String,
        val alignment: Alignment.Horizontal = Alignment.Start,
        val textDirection: TextDirection = TextDirection.Content,
        val descriptionSuffix: String = "",
    ) : ZmChatMessage()
}
