/*
 * Wraps a text chat message: its fields go to ChatMessage with type TEXT, and the body is exposed
 * as text.
 */
package app.chat

class TextMessage(
    userId: String,
    displayName: String,
    fromCurrentUser: Boolean,
    avatarUrl: String?,
    message: String,
    time: String,
    sequence: Long,
    reactions: List<Reaction>?
) : ChatMessage(
    userId,
    displayName,
    fromCurrentUser,
    avatarUrl,
    MessageType.TEXT,
    time,
    sequence,
    reactions
) {
    val text = message
}
