/*
 * A chat message for a shared file, always typed FILE. It adds the file's name, link and size to
 * the shared message fields.
 */
package app.chat

class FileMessage(
    userId: String,
    displayName: String,
    fromCurrentUser: Boolean,
    avatarUrl: String?,
    val name: String,
    time: String,
    sequence: Long,
    val link: String,
    val fileSize: Long,
    reactions: List<Reaction>?
) : ChatMessage(
    userId = userId,
    displayName = displayName,
    fromCurrentUser = fromCurrentUser,
    avatarUrl = avatarUrl,
    type = MessageType.FILE,
    time = time,
    sequence = sequence,
    reactions = reactions
)
