package app.chat

/**
 * The view type is always TEXT; the body is exposed as text.
 */
class TextMessage(
    userId: String,
    displayName: String,
    fromCurrentUser: Boolean,
    avatarUrl: String?,
    message: String,
    time: String,
    sequence: Long,
    reactions: List<String>?
) : ChatMessage2(
    userId,
    displayName,
    fromCurrentUser,
    avatarUrl,
    ChatViewModel.TEXT,
    time,
    sequence,
    reactions
) {
    val text = message
}
