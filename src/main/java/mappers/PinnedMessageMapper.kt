package mappers

import com.galridex.reader.community.MessageModel
import com.galridex.reader.community.PinnedMessageModel

/** The pin row for a message pinned on the socket: the message with its sender and time. */
fun MessageModel.toPinnedMessageModel(): PinnedMessageModel =
    PinnedMessageModel(id = id, message = this, sender = sender, createdAt = createdAt)
