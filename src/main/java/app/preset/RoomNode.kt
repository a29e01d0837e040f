package app.preset

import events.NodeType

/** The media node the meeting runs on, as the rooms endpoint returns it. */
data class RoomNode(
    val roomName: String,
    val roomNodeLink: String,
    val isSircNode: Boolean,
    val nodeType: NodeType
)
