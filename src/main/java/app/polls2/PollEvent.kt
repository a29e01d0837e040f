package app.polls2

/**
 * The room socket's poll events, in this project's own numbering, apart from socket2.SocketEventName's
 * (whose 80-83 are the waiting room's).
 */
enum class PollEvent(val id: Int) {
    CREATE_POLL(120),
    GET_POLLS(121),
    UPDATE_POLL(122),
    VOTE_POLL(123)
}
