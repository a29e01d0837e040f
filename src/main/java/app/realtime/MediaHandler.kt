package app.realtime

import app.meeting4.AudioDevice
import app.meeting4.CameraDevice
import app.participant2.SelfController

/**
 * Local audio routing and camera choice (LocalMediaHandler on Android).
 */
interface MediaHandler {
    fun start(selfController: SelfController)

    fun getCameras(): List<CameraDevice>

    fun getCurrentAudioDevice(): AudioDevice?

    fun getAudioDevices(): List<AudioDevice>

    fun setAudioDevice(device: AudioDevice)

    fun setVideoDevice(device: CameraDevice)

    fun release()

    fun getCurrentCamera(): CameraDevice?

    /** Turns the local camera track back on once the camera is enabled again. */
    fun resumeVideo()

    /** Stops and releases the local audio, video and screen-share streams. */
    fun dispose()
}
