/*
 * Each host failure is a subclass with a fixed code from 2400 to 2403. Only the nested Error takes
 * its message from the caller.
 */
package app.realtime.host

import errors.ErrorInfo

/** Failures of the host actions, handed back in Result.Failure by [HostController]. */
sealed class Error constructor(override val code: Int, override val message: String) : ErrorInfo {
    class MuteFailed : app.realtime.host.Error(2400, "Could not mute the participant's audio.")
    class VideoMuteFailed : app.realtime.host.Error(2401, "Could not turn off the participant's video.")
    class PinFailed : app.realtime.host.Error(2402, "Could not change the pinned participant.")
    /**
     * This class shares its parent's name, which is why every subclass names the parent with its
     * full package.
     */
    class Error constructor(details: String) : app.realtime.host.Error(2403, details)
}
