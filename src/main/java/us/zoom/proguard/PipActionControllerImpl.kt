/*
 * Acts on the SDK that ZmMeetingLayoutModule holds at each call; toggling audio flips the current
 * muted value.
 */
package us.zoom.proguard

class PipActionControllerImpl : PipActionController {
    private val sdk get() = ZmMeetingLayoutModule.sdk

    override fun toggleAudio() = sdk.setAudioMuted(!sdk.audioMuted.value)
    override fun leaveMeeting() = sdk.leave()
}
