package us.zoom.proguard

/** The picture-in-picture window's buttons. */
interface PipActionController {
    fun toggleAudio()
    fun leaveMeeting()
}
