package state

/** What a mic or camera toggle button shows: not allowed, on, off, or a toggle in progress. */
enum class CameraState {
    NOT_ALLOWED,
    ON,
    OFF,
    TOGGLING
}
