/*
 * A chat message for an image, always typed IMAGE. It adds only the image link to the shared
 * message fields.
 */
package app.chat

class ImageMessage(
    userId: String,
    displayName: String,
    fromCurrentUser: Boolean,
    avatarUrl: String?,
    val link: String,
    time: String,
    sequence: Long,
    reactions: List<Reaction>?
) : ChatMessage(
    userId = userId,
    displayName = displayName,
    fromCurrentUser = fromCurrentUser,
    avatarUrl = avatarUrl,
    type = MessageType.IMAGE,
    time = time,
    sequence = sequence,
    reactions = reactions
)
