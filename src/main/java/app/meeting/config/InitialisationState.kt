package app.meeting.config

/** How far a meeting's set-up has come. */
enum class InitialisationState {
    NotInitialised,
    Initialised
}
