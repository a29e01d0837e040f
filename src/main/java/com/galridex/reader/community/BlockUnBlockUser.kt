package com.galridex.reader.community

/** EventBus event posted after a member is blocked (block = true) or unblocked. */
class BlockUnBlockUser {
    var messageModel: MessageModel? = null
    var block: Boolean = false
}
