/*
 * Declares the local media operations the meeting uses: stopping, resuming and switching the
 * camera, stopping audio, and handing out the camera, microphone and screen-share streams and
 * tracks, with dispose for tearing them down.
 */
package app.meeting4

import com.evtavia.webrtckmp.AudioStreamTrack
import com.evtavia.webrtckmp.MediaStream
import com.evtavia.webrtckmp.VideoStreamTrack

/** The local camera, microphone and screen-share streams (CommonMediaUtils). */
interface MediaUtils {
    fun setPlatform(platform: String)

    fun stopAudio()

    fun stopVideo()

    fun resumeVideo()

    fun switchCamera(facingMode: String)

    fun getVideoStream(): MediaStream?

    fun getAudioStream(): MediaStream?

    fun createAudioTrack(): AudioStreamTrack?

    fun createVideoTrack(): VideoStreamTrack?

    fun getVideoTrack(): VideoStreamTrack?

    fun getVideoHeight(): Int?

    fun getScreenshareStream(): Pair<VideoStreamTrack?, MediaStream?>?

    fun dispose()
}
