// Stand-in for the vendored WebRTC wrapper (com.evtavia.webrtckmp over the relocated libwebrtc; a
// camera/microphone engine that is not rebuilt here): tracks are state holders, no media flows.
package com.evtavia.webrtckmp

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import realtimekit.org.webrtc.ApplicationContextProvider

enum class FacingMode { User, Environment }

/** A capture device: a camera by its camera2 id. */
data class MediaDeviceInfo(val deviceId: String, val facingMode: FacingMode?)

/** What a capture request asks for. */
class MediaStreamConstraintsBuilder {
    internal var audio = false
    internal var video: VideoTrackConstraintsBuilder? = null

    fun audio(enabled: Boolean) {
        audio = enabled
    }

    fun video(build: VideoTrackConstraintsBuilder.() -> Unit) {
        video = VideoTrackConstraintsBuilder().apply(build)
    }
}

class VideoTrackConstraintsBuilder {
    internal var facingMode: FacingMode? = null
    internal var width: Int? = null
    internal var height: Int? = null
    internal var frameRate: Double? = null

    fun facingMode(mode: FacingMode) { facingMode = mode }
    fun width(value: Int) { width = value }
    fun height(value: Int) { height = value }
    fun frameRate(value: Double) { frameRate = value }
}

object MediaDevices {
    /** The device's cameras, from the system camera service. */
    suspend fun enumerateDevices(): List<MediaDeviceInfo> {
        val context = ApplicationContextProvider.getApplicationContext()
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return emptyList()
        return manager.cameraIdList.map { id ->
            val facing = when (manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)) {
                CameraCharacteristics.LENS_FACING_FRONT -> FacingMode.User
                CameraCharacteristics.LENS_FACING_BACK -> FacingMode.Environment
                else -> null
            }
            MediaDeviceInfo(id, facing)
        }
    }

    /** A stream with one live track for each kind that was asked for; video opens the camera facing the asked way. */
    suspend fun getUserMedia(build: MediaStreamConstraintsBuilder.() -> Unit): MediaStream {
        val constraints = MediaStreamConstraintsBuilder().apply(build)
        val video = constraints.video?.let { wanted ->
            val camera = enumerateDevices().firstOrNull { it.facingMode == wanted.facingMode } ?: enumerateDevices().firstOrNull()
            VideoStreamTrack(camera?.deviceId)
        }
        return MediaStream(
            if (constraints.audio) listOf(AudioStreamTrack()) else emptyList(),
            listOfNotNull(video),
        )
    }

    /** A stream with the screen's video track. */
    suspend fun getDisplayMedia(): MediaStream = MediaStream(emptyList(), listOf(VideoStreamTrack(null)))
}
