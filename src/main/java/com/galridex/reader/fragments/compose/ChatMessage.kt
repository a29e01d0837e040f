package com.galridex.reader.fragments.compose

import app.chat3.LinkPreviewData
import com.google.firebase.Timestamp

/**
 * A live-class chat message as it is stored (txt, uname, uid, date, isPinned, deleted, lastModified)
 * or mapped from a private message (message, senderName, sender, timestamp, isRead), with what the
 * screen adds: whether an admin sent it and the previews of its links.
 */
data class ChatMessage(
    var id: String = "",
    val uid: String = "",
    val uname: String = "",
    val txt: String = "",
    val date: Timestamp? = null,
    val lastModified: Timestamp? = null,
    val isPinned: Boolean = false,
    val deleted: Boolean? = false,
    val isAdmin: Boolean = false,
    val linkPreviews: List<LinkPreviewData>? = null,
    val message: String = "",
    val senderName: String = "",
    val sender: String = "",
    val timestamp: Timestamp? = null,
    val isRead: Boolean = false
)

/** A message of a one-to-one chat with the class's host. */
data class PrivateChatMessage(
    val message: String = "",
    val senderName: String = "",
    val sender: String = "",
    val timestamp: Timestamp? = null,
    val isRead: Boolean = false
)
