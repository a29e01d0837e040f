package com.galridex.reader.community

import app.socket2.SocketEvent

/** A created, deleted or updated channel or entity; socketEvent tells which. */
class EntityChannelUpdateEvent {
    var socketEvent: SocketEvent? = null
}
