package socket

/** The room socket of a HIVE or room-node meeting. */
class DefaultSocketHandler : SocketHandler
