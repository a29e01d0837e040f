// Stand-in for the WebRTC engine's peer-connection factory set-up (relocated libwebrtc; a device
// engine that is not rebuilt here): keeps the logger, EGL context, audio device module and video
// processor the meeting sets it up with.
package rtc

import realtimekit.org.webrtc.EglBase
import realtimekit.org.webrtc.Loggable
import realtimekit.org.webrtc.Logging
import realtimekit.org.webrtc.VideoProcessor
import realtimekit.org.webrtc.audio.JavaAudioDeviceModule

/** Hands the factory the app's video processor. */
interface VideoProcessorSource {
    fun videoProcessor(): VideoProcessor
}

object PeerConnectionFactoryHelper {
    class InitializationOptions {
        var logger: Loggable? = null
            private set
        var minSeverity: Logging.Severity = Logging.Severity.LS_NONE
            private set

        fun setInjectableLogger(logger: Loggable, severity: Logging.Severity) = apply {
            this.logger = logger
            minSeverity = severity
        }
    }

    class FactoryBuilder(val eglBase: EglBase?, val options: InitializationOptions) {
        var audioDeviceModule: JavaAudioDeviceModule? = null
            private set

        fun setAudioDeviceModule(module: JavaAudioDeviceModule) = apply { audioDeviceModule = module }
    }

    /** The factory set-up in force, once initializeFactory has run. */
    var factory: FactoryBuilder? = null
        private set
    var videoProcessorSource: VideoProcessorSource? = null
        private set

    fun initializationOptions() = InitializationOptions()

    fun createFactoryBuilder(base: EglBase?, options: InitializationOptions) = FactoryBuilder(base, options)

    fun initializeFactory(videoProcessorSource: VideoProcessorSource?, builder: FactoryBuilder) {
        this.videoProcessorSource = videoProcessorSource
        factory = builder
    }
}
