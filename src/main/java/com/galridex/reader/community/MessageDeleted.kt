package com.galridex.reader.community

/** A deleted message (or an ended audio room, audioRoomEnded set) that the community socket posts. */
class MessageDeleted {
    var channelUuid: String? = null
    var messageUuid: String? = null
    var audioRoomEnded: Boolean = false
}
