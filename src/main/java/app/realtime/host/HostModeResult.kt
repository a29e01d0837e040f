package app.realtime.host

import errors.ErrorInfo

/** Why a host action on the whole room was not sent (see RoomParticipants). */
sealed class HostModeResult constructor(override val code: Int, override val message: String) : ErrorInfo {
    class Unavailable : HostModeResult(2420, "User does not have permission to mute all participants.")
    class Failed : HostModeResult(2421, "User does not have permission to kick all participants.")
}
