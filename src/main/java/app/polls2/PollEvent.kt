package app.polls2

/** The room socket's poll events, in this project's own numbering beside socket2.SocketEventName. */
enum class PollEvent(val id: Int) {
    CREATE_POLL(80),
    GET_POLLS(81),
    UPDATE_POLL(82),
    VOTE_POLL(83)
}
