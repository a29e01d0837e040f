package com.galridex.reader.utility

/** Where the current live-class poll stands for this user. */
enum class PollState(val value: String) {
    NO_POLL("no_poll"),
    POLL_RECEIVED("poll_received"),
    CORRECT("correct"),
    INCORRECT("incorrect"),
    TIME_UP("time_up")
}
