package errors

/** Why the meeting's initialisation stopped; handed to the init callback's onFailure. */
sealed class InitError(message: String?) : MeetingError(message) {
    class InvalidBaseDomain : InitError("Invalid base domain")
    class Forbidden : InitError("Forbidden")
    class Unauthorized : InitError("Unauthorized")
    class Failed(message: String? = null) : InitError(message)
}
