/*
 * Caches camera, microphone and screen-share streams and hands out their first tracks, requesting
 * new media from MediaDevices only when the cached stream's first track is not Live.
 * createVideoTrack and createAudioTrack pull from getVideoStream and getAudioStream and remember
 * the track they get, which stopVideo, resumeVideo, stopAudio and switchCamera then toggle or
 * switch. The platform string from setPlatform and the frontCamera flag shape the next video
 * request. Every media request runs inside runBlocking, so callers wait on the calling thread.
 * dispose disables the tracks, releases the three streams and clears them, so later calls request
 * fresh media.
 */
package app.meeting4

import com.evtavia.webrtckmp.AudioStreamTrack
import com.evtavia.webrtckmp.FacingMode
import com.evtavia.webrtckmp.MediaDevices
import com.evtavia.webrtckmp.MediaStream
import com.evtavia.webrtckmp.MediaStreamTrackState
import com.evtavia.webrtckmp.VideoStreamTrack
import kotlinx.coroutines.runBlocking
import observability.MeetingLogger
import realtimekit.org.webrtc.EglBase
import realtimekit.org.webrtc.VideoProcessor

/**
 * Keeps one video, audio and screen-share stream each. A stream is reused while its first track is
 * in the Live state.
 */
abstract class CommonMediaUtils(rootEglBase: EglBase, videoProcessor: VideoProcessor?) :
    MediaUtils {
    /**
     * Returned unchanged while its first video track is Live, and replaced only when a new
     * getUserMedia call succeeds or dispose clears it.
     */
    private var videoStream: MediaStream? = null
    private var audioStream: MediaStream? = null

    private var screenShareStream: MediaStream? = null

    /**
     * The track last handed out by createVideoTrack. stopVideo, resumeVideo and switchCamera act
     * on this reference, not on whatever track videoStream holds now.
     */
    private var videoTrack: VideoStreamTrack? = null
    private var audioTrack: AudioStreamTrack? = null
    /**
     * Compared with "iOS" exactly. Any other value, including the default, gets 640x480 at 30 fps
     * constraints.
     */
    private var platform: String = "android"

    /**
     * Read when a new video stream is built, choosing FacingMode.User when true and FacingMode.Environment when
     * false.
     */
    private var frontCamera = true

    /**
     * Runs once per instance, so PeerConnectionInitializer receives the EGL context and the
     * optional processor before any stream is requested.
     */
    init {
        PeerConnectionInitializer.initialize(rootEglBase, videoProcessor)
    }


    override fun setPlatform(platform: String) {
        this.platform = platform
    }

    /**
     * Disables the remembered audio track rather than ending it, so its readyState stays Live and
     * getAudioStream keeps reusing the same stream. A null track only logs.
     */
    override fun stopAudio() {
        val mAudioTrack: AudioStreamTrack? = audioTrack
        if (mAudioTrack != null) {
            mAudioTrack.enabled = false
        }
        MeetingLogger.info("RealtimeKitCommonMediaUtils | audio stopped")
    }

    override fun stopVideo() {
        val mVideoTrack: VideoStreamTrack? = videoTrack
        if (mVideoTrack != null) {
            mVideoTrack.enabled = false
        }
        MeetingLogger.info("RealtimeKitCommonMediaUtils | video stopped")
    }

    /**
     * Counterpart to stopVideo. It re-enables the same track, which works because disabling never
     * ended it.
     */
    override fun resumeVideo() {
        val mVideoTrack: VideoStreamTrack? = videoTrack
        if (mVideoTrack != null) {
            mVideoTrack.enabled = true
        }
        MeetingLogger.debug("RealtimeKitCommonMediaUtils | video resumed")
    }

    override fun switchCamera(facingMode: String) {

        // Blocks the calling thread until the switch completes. frontCamera flips only if
        // switchCamera(facingMode) returns without throwing.
        runBlocking {
            val track = videoTrack
            // A null or disabled track skips the switch, so a stopped camera is left alone and
            // frontCamera keeps its value.
            if (track == null || track.enabled != true) {
                MeetingLogger.info(
                    "RealtimeKitCommonMediaUtils | switchCamera | video track is not enabled, not switching camera"
                )
            } else {
                MeetingLogger.info("RealtimeKitCommonMediaUtils | switchCamera | switching camera")
                track.switchCamera(facingMode)
                frontCamera = !frontCamera
            }
        }
    }

    /**
     * When the request is skipped for lack of devices or fails, the previous videoStream is still
     * returned, so the result may be null or a stream whose track is not Live.
     */
    override fun getVideoStream(): MediaStream? {
        val currentStream = videoStream
        var isVideoTrackActive = false

        // Anything other than Live on the first video track, including no track, leads to a new
        // request.
        if (currentStream != null) {
            val videoTrack = currentStream.videoTracks.firstOrNull()
            val videoTrackState = videoTrack?.readyState

            isVideoTrackActive = videoTrackState is MediaStreamTrackState.Live
        }

        if (!isVideoTrackActive) {
            MeetingLogger.debug("RealtimeKitCommonMediaUtils::getVideoStream::getUserMedia")
            // Only request a camera stream when the device list is not empty
            if (runBlocking { MediaDevices.enumerateDevices() }.isNotEmpty()) {
                runBlocking {
                    try {
                        val tempStream = MediaDevices.getUserMedia {
                            video {
                                // Example: after one successful switchCamera from the default,
                                // frontCamera is false, so a rebuilt stream asks for
                                // FacingMode.Environment.
                                facingMode(if (frontCamera) FacingMode.User else FacingMode.Environment)
                                // Width and height are null on iOS, so size and frame rate are
                                // left to the platform there. Elsewhere the request is for
                                // 640x480.
                                getVideoWidth()?.let { width(it) }
                                getVideoHeight()?.let { height(it) }
                                if (platform != "iOS") {
                                    frameRate(30.0)
                                }
                            }
                        }
                        // Overwrites the reference only on success. The previous stream is not
                        // released here; only dispose calls release.
                        videoStream = tempStream

                        MeetingLogger.debug("RealtimeKitCommonMediaUtils::getVideoStream::getUserMedia::success")
                    } catch (error: Exception) {
                        MeetingLogger.errorWithCause(
                            message = "RealtimeKitCommonMediaUtils::getVideoStream::getUserMedia::error",
                            cause = error
                        )
                    }
                }
            }
        } else {
            MeetingLogger.debug("RealtimeKitCommonMediaUtils::getVideoStream::getUserMedia::stream_exists")
        }

        return videoStream
    }

    /**
     * Uses the same reuse rule as getVideoStream, but with no device check and only audio(true) as
     * the constraint. On failure the previous audioStream, possibly null, is returned.
     */
    override fun getAudioStream(): MediaStream? {
        val currentStream = audioStream
        var isAudioTrackActive = false

        if (currentStream != null) {
            val audioTrack = currentStream.audioTracks.firstOrNull()
            val audioTrackState = audioTrack?.readyState
            isAudioTrackActive = (audioTrackState is MediaStreamTrackState.Live)
        }

        if (!isAudioTrackActive) {
            MeetingLogger.debug("RealtimeKitCommonMediaUtils::getAudioStream::getUserMedia")
            runBlocking {
                try {
                    val tempStream = MediaDevices.getUserMedia {
                        audio(true)
                    }
                    audioStream = tempStream

                    MeetingLogger.debug("RealtimeKitCommonMediaUtils::getAudioStream::getUserMedia::success")
                } catch (error: Exception) {
                    MeetingLogger.errorWithCause(
                        "RealtimeKitCommonMediaUtils::getAudioStream::getUserMedia::error",
                        error
                    )
                }
            }
        } else {
            MeetingLogger.debug("RealtimeKitCommonMediaUtils::getAudioStream::stream_exists")
        }
        return audioStream
    }

    /**
     * Goes through getAudioStream, so a Live cached stream gives back its same first track. The
     * result, null included, overwrites audioTrack.
     */
    override fun createAudioTrack(): AudioStreamTrack? {
        MeetingLogger.info("RealtimeKitCommonMediaUtils::createAudioTrack")
        val temp = getAudioStream()?.let { stream ->
            stream.audioTracks.firstOrNull()
        }
        audioTrack = temp
        return temp
    }

    /**
     * Goes through getVideoStream, so a Live cached stream yields the same track again. A null
     * result also overwrites videoTrack.
     */
    override fun createVideoTrack(): VideoStreamTrack? {
        MeetingLogger.info("RealtimeKitCommonMediaUtils::createVideoTrack")
        val temp = getVideoStream()?.let { stream ->
            stream.videoTracks.firstOrNull()
        }
        videoTrack = temp
        return temp
    }

    /**
     * Reuses the remembered track unless it is null or Ended. A track disabled by stopVideo is not
     * Ended and is returned as is.
     */
    override fun getVideoTrack(): VideoStreamTrack? {
        val currentTrack = videoTrack
        val activeTrack =
            if (currentTrack != null && currentTrack.readyState !is MediaStreamTrackState.Ended) {
                currentTrack
            } else {
                createVideoTrack()
            }
        return activeTrack
    }

    /**
     * Not an override, unlike getVideoHeight. Both return null on iOS, which leaves getVideoStream
     * unconstrained there.
     */
    fun getVideoWidth(): Int? {
        if (platform != "iOS") {
            return 640
        } else {
            return null
        }
    }

    override fun getVideoHeight(): Int? {
        if (platform != "iOS") {
            return 480
        } else {
            return null
        }
    }


    /**
     * Requests a new display stream on every call with no reuse check, replacing
     * screenShareStream. Returns null only when getDisplayMedia throws. A stream without video
     * tracks yields Pair(null, stream).
     */
    override fun getScreenshareStream(): Pair<VideoStreamTrack?, MediaStream?>? {
        MeetingLogger.debug("RealtimeKitCommonMediaUtils::getScreenshareStream")

        try {
            val tempStream = runBlocking {
                MediaDevices.getDisplayMedia()
            }

            MeetingLogger.info("RealtimeKitCommonMediaUtils::getScreenshareStream::gotScreenShareMediaStream")

            screenShareStream = tempStream

            val videoTrack = tempStream.videoTracks.firstOrNull()

            return Pair(videoTrack, tempStream)
        } catch (error: Exception) {
            MeetingLogger.errorWithCause(
                "RealtimeKitCommonMediaUtils::getScreenshareStream::getUserMedia::error",
                error
            )
            return null
        }
    }

    /**
     * A single try covers every release, so if an earlier release throws, the later ones are
     * skipped. The fields are nulled either way.
     */
    override fun dispose() {
        try {
            stopVideo()
            stopAudio()
            videoStream?.release()
            audioStream?.release()
            screenShareStream?.release()
        } catch (error: Exception) {
            MeetingLogger.warnWithCause(
                "RealtimeKitCommonMediaUtils | dispose mediaStream release failed",
                error
            )
        }
        // Cleared so that the next getVideoStream or getAudioStream finds no cached stream and
        // requests new media.
        videoStream = null
        audioStream = null
        screenShareStream = null
        MeetingLogger.info("RealtimeKitCommonMediaUtils | audio/video streams disposed")
    }

}
