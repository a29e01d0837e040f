package app.realtime.host

import errors.ErrorInfo

/** Why a host action on one participant was not sent (see RoomHostSession). */
sealed class HostRequestResult constructor(override val code: Int, override val message: String) : ErrorInfo {
    class MicNotAllowed : HostRequestResult(2410, "User does not have permission to mute participants' audio.")
    class CameraNotAllowed : HostRequestResult(2411, "User does not have permission to turn off participants' video.")
    class ScreenShareNotAllowed : HostRequestResult(2412, "User does not have permission to kick participants.")
}
