package app.meeting4

import V9.A_2
import V9.E0_2
import V9.E_2
import V9.I_2
import V9.J_2
import V9.c_2
import V9.k_2
import V9.w_2
import kotlinx.coroutines.runBlocking
import observability.MeetingLogger
import realtimekit.org.webrtc.EglBase
import realtimekit.org.webrtc.VideoProcessor

/**
 * Keeps one video, audio and screen-share stream each. A stream is reused while its first track is
 * in the J_2.b_2 state.
 */
abstract class CommonMediaUtils(rootEglBase: EglBase, videoProcessor: VideoProcessor?) :
    MediaUtils {
    private var videoStream: A_2? = null
    private var audioStream: A_2? = null

    private var screenShareStream: A_2? = null

    private var videoTrack: E0_2? = null
    private var audioTrack: c_2? = null
    private var platform: String = "android"

    /**
     * Read when a new video stream is built, choosing k_2.User when true and k_2.Environment when
     * false.
     */
    private var frontCamera = true

    init {
        // Runs once per instance, before any stream can be built.
        PeerConnectionInitializer.initialize(rootEglBase, videoProcessor)
    }


    override fun setPlatform(platform: String) {
        this.platform = platform
    }

    override fun stopAudio() {
        val mAudioTrack: c_2? = audioTrack
        if (mAudioTrack != null) {
            // Only disables the track; the stream fields are cleared only in dispose.
            mAudioTrack.enabled = false
        }
        MeetingLogger.info("RealtimeKitCommonMediaUtils | audio stopped")
    }

    override fun stopVideo() {
        val mVideoTrack: E0_2? = videoTrack
        if (mVideoTrack != null) {
            mVideoTrack.enabled = false
        }
        MeetingLogger.info("RealtimeKitCommonMediaUtils | video stopped")
    }

    override fun resumeVideo() {
        val mVideoTrack: E0_2? = videoTrack
        if (mVideoTrack != null) {
            mVideoTrack.enabled = true
        }
        MeetingLogger.debug("RealtimeKitCommonMediaUtils | video resumed")
    }

    override fun switchCamera(facingMode: String) {

        // Blocks the calling thread until the switch completes. frontCamera flips only if
        // a(facingMode) returns without throwing.
        runBlocking {
            val track = videoTrack
            if (track == null || track.enabled != true) {
                MeetingLogger.info(
                    "RealtimeKitCommonMediaUtils | switchCamera | video track is not enabled, not switching camera"
                )
            } else {
                MeetingLogger.info("RealtimeKitCommonMediaUtils | switchCamera | switching camera")
                track.a(facingMode)
                frontCamera = !frontCamera
            }
        }
    }

    override fun getVideoStream(): A_2? {
        val currentStream = videoStream
        var isVideoTrackActive = false

        // Anything other than J_2.b_2 on the first video track, including no track, leads to a new
        // request.
        if (currentStream != null) {
            val videoTrack = E_2.b(currentStream)?.firstOrNull()
            val videoTrackState = videoTrack?.let { I_2.b(it) }

            isVideoTrackActive = videoTrackState is J_2.b_2
        }

        if (!isVideoTrackActive) {
            MeetingLogger.debug("RealtimeKitCommonMediaUtils::getVideoStream::getUserMedia")
            // Only request a camera stream when the device list is not empty
            if (runBlocking { w_2.b() }.isNotEmpty()) {
                // On an exception videoStream keeps its old value and is returned as is. That
                // value may be null or a stream that failed the check above.
                runBlocking {
                    try {
                        val tempStream = w_2.c {
                            f {
                                a(if (frontCamera) k_2.User else k_2.Environment)
                                getVideoWidth()?.let { d(it) }
                                getVideoHeight()?.let { e(it) }
                                // iOS gets no width, no height and no 30.0 setting. Other
                                // platforms ask for 640x480.
                                if (platform != "iOS") {
                                    b(30.0)
                                }
                            }
                        }
                        videoStream = tempStream

                        MeetingLogger.debug("RealtimeKitCommonMediaUtils::getVideoStream::getUserMedia::success")
                    } catch (error: Exception) {
                        MeetingLogger.errorWithCause(
                            message = "RealtimeKitCommonMediaUtils::getVideoStream::getUserMedia::error",
                            error = error
                        )
                    }
                }
            }
        } else {
            MeetingLogger.debug("RealtimeKitCommonMediaUtils::getVideoStream::getUserMedia::stream_exists")
        }

        return videoStream
    }

    override fun getAudioStream(): A_2? {
        val currentStream = audioStream
        var isAudioTrackActive = false

        if (currentStream != null) {
            val audioTrack = E_2.a(currentStream)?.firstOrNull()
            val audioTrackState = audioTrack?.let { I_2.b(it) }
            isAudioTrackActive = (audioTrackState is J_2.b_2)
        }

        if (!isAudioTrackActive) {
            MeetingLogger.debug("RealtimeKitCommonMediaUtils::getAudioStream::getUserMedia")
            // Unlike video, there is no device-list check here. A failure leaves audioStream
            // unchanged.
            runBlocking {
                try {
                    val tempStream = w_2.c {
                        c(true)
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

    override fun createAudioTrack(): c_2? {
        MeetingLogger.info("RealtimeKitCommonMediaUtils::createAudioTrack")
        val temp = getAudioStream()?.let { stream ->
            E_2.a(stream)?.firstOrNull()
        }
        // Stored even when null, in which case stopAudio has no track to disable.
        audioTrack = temp
        return temp
    }

    override fun createVideoTrack(): E0_2? {
        MeetingLogger.info("RealtimeKitCommonMediaUtils::createVideoTrack")
        val temp = getVideoStream()?.let { stream ->
            E_2.b(stream)?.firstOrNull()
        }
        videoTrack = temp
        return temp
    }

    override fun getVideoTrack(): E0_2? {
        val currentTrack = videoTrack
        val activeTrack =
            if (currentTrack != null && I_2.b(currentTrack) !is J_2.a_2) {
                currentTrack
            } else {
                createVideoTrack()
            }
        return activeTrack
    }

    /**
     * Null on iOS, so no width is set when the video stream is built.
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


    override fun getScreenshareStream(): Pair<E0_2?, A_2?>? {
        MeetingLogger.debug("RealtimeKitCommonMediaUtils::getScreenshareStream")

        try {
            // Any Exception returns null. A returned Pair always holds the stream, but its track
            // may be null.
            val tempStream = runBlocking {
                w_2.a()
            }

            MeetingLogger.info("RealtimeKitCommonMediaUtils::getScreenshareStream::gotScreenShareMediaStream")

            screenShareStream = tempStream

            val videoTrack = E_2.b(tempStream)?.firstOrNull()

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
     * The fields below are cleared even if a release throws, so the next get call builds fresh
     * streams.
     */
    override fun dispose() {
        try {
            stopVideo()
            stopAudio()
            videoStream?.d()
            audioStream?.d()
            screenShareStream?.d()
        } catch (error: Exception) {
            MeetingLogger.warnWithCause(
                "RealtimeKitCommonMediaUtils | dispose mediaStream release failed",
                error
            )
        }
        videoStream = null
        audioStream = null
        screenShareStream = null
        MeetingLogger.info("RealtimeKitCommonMediaUtils | audio/video streams disposed")
    }

}
