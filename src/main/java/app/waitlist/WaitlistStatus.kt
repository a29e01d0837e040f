package app.waitlist

/** Where the local user stands with the waiting room: not in it, waiting, let in or turned away. */
enum class WaitlistStatus {
    NONE,
    WAITING,
    ACCEPTED,
    REJECTED
}
