package socket

/** The room socket of a CF-node meeting. */
class CfSocketHandler : SocketHandler
