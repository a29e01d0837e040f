package socket2

/**
 * The room socket's events. The numbers are this project's own table (the first commit has none);
 * the room socket stand-in reads them from here.
 */
enum class SocketEventName(val id: Int) {
    JOIN_ROOM(1),
    GET_ROOM_PEERS_INFO(2),
    ROOM_PEER_COUNT(3),
    KICK(4),
    KICK_ALL(5),
    BROADCAST_MESSAGE(6),
    BROADCAST_TO_PEERS(7),
    REQUEST_STAGE_ACCESS(20),
    CANCEL_STAGE_REQUEST(21),
    GRANT_STAGE_REQUEST(22),
    DENY_STAGE_REQUEST(23),
    GET_STAGE_REQUESTS(24),
    GET_STAGE_PEERS(25),
    JOIN_STAGE(26),
    LEAVE_STAGE(27),
    PEER_STAGE_STATUS_UPDATE(28),
    STARTED(40),
    STOPPED(41),
    ERRORED(42),
    RECORDING_STARTED(43),
    RECORDING_STOPPED(44),
    RECORDING_PAUSED(45),
    GET_MESSAGES(60),
    SEND_MESSAGE_TO_ROOM(61),
    SEND_MESSAGE_TO_PEERS(62),
    WAITING_ROOM_REQUEST(80),
    ACCEPT_WAITING_ROOM_REQUEST(81),
    REJECT_WAITING_ROOM_REQUEST(82),
    WAITING_ROOM_PEER_LEFT(83)
}
