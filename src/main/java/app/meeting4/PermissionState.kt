package app.meeting4

/** What a preset allows for one kind of media: the raw "can_produce" value of the preset. */
enum class PermissionState {
    ALLOWED,
    NOT_ALLOWED,
    CAN_REQUEST
}
