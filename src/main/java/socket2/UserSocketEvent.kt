package socket2

/**
 * The room socket's per-user events. The number is this project's own table, apart from
 * [SocketEventName]'s.
 */
enum class UserSocketEvent(val id: Int) {
    UPDATE_USER_PRESET(60)
}
