/*
 * Converts a PrivateChatMessage into a ChatMessage by copying its fields, and always sets isAdmin
 * to false.
 */
package app.course.ui

import com.galridex.reader.fragments.compose.ChatMessage
import com.galridex.reader.fragments.compose.PrivateChatMessage

fun PrivateChatMessage.toChatMessage():ChatMessage{
   return ChatMessage(
       timestamp = this.timestamp,
       message = this.message,
       senderName = this.senderName,
       sender = this.sender,
       isAdmin = false,
       isRead = this.isRead)
}
