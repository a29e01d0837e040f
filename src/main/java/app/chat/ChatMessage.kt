/*
 * Common fields every chat message carries. Each subclass fixes the type and adds its own content
 * fields.
 */
package app.chat

abstract class ChatMessage(
    val userId: String,
    val displayName: String,
    val fromCurrentUser: Boolean,
    val avatarUrl: String?,
    val type: MessageType,
    val time: String,
    val sequence: Long,
    val reactions: List<Reaction>?
)
