package events

/** The events a live class's STOMP topics and user queue carry in their "event" field. */
enum class WebinarEventType {
    CLASS_ENDED, CHAT_ENABLED, CHAT_DISABLED, PRIVATE_CHAT_ENABLED, PRIVATE_CHAT_DISABLED,
    POLL_LEADERBOARD, LIVE_CLASS_LEADERBOARD, POLL_CREATE, POLL_END, POLL_ADD_TIME, POLL_ANSWER,
    EVENT_STATUS, USER_BLOCKED, USER_UNBLOCKED;

    /** The event's name as sent on the wire. */
    fun value(): String = name
}
