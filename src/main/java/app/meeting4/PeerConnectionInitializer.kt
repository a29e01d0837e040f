package app.meeting4

import android.media.MediaRecorder
import android.os.Build
import app.voice.AudioSinkRegistry
import kotlinx.atomicfu.atomic
import realtimekit.org.webrtc.ApplicationContextProvider
import realtimekit.org.webrtc.EglBase
import realtimekit.org.webrtc.Logging
import realtimekit.org.webrtc.VideoProcessor
import realtimekit.org.webrtc.audio.JavaAudioDeviceModule
import rtc.PeerConnectionFactoryHelper
import rtc.VideoProcessorSource

/**
 * Provides utilities for initializing the WebRTC peer connection factory and for managing the audio device module.
 */
object PeerConnectionInitializer {

    /**
     * Whether the peer connection factory has already been initialized.
     */
    private val initialized = atomic(false)
    /**
     * NONE mode takes no lock; the module is built on first access, which here happens inside
     * initialize.
     */
    private val audioDeviceModule: JavaAudioDeviceModule by lazy(LazyThreadSafetyMode.NONE) { createAudioDeviceModule() }

    private fun isInitialized(): Boolean {
        return initialized.value
    }

    private fun setInitialized(value: Boolean) {
        initialized.value = value
    }

    /**
     * Initializes the PeerConnectionFactory with the provided base and video processor.
     * This operation is conducted only once.
     *
     * @param base The EGL base used for rendering video.
     * @param videoProcessor The video processor to handle video data.
     */
    fun initialize(
        base: EglBase?,
        videoProcessor: VideoProcessor?,
    ) {
        // Later calls return here, so a base or videoProcessor passed after the first completed
        // call is ignored.
        if (isInitialized()) {
            return
        }

        // Only LS_ERROR messages reach WebRtcLogger, so warnings, info and verbose output from
        // WebRTC are filtered out before logging.
        val optionsBuilder = PeerConnectionFactoryHelper.initializationOptions()
            .setInjectableLogger(WebRtcLogger, Logging.Severity.LS_ERROR)

        val factoryBuilder = PeerConnectionFactoryHelper.createFactoryBuilder(base, optionsBuilder)
            .setAudioDeviceModule(audioDeviceModule)

        // A null videoProcessor gives a null source, and the factory is set up without a
        // processor.
        val videoProcessorSource = videoProcessor?.let {
            object : VideoProcessorSource {
                override fun videoProcessor(): VideoProcessor {
                    return it
                }
            }
        }

        PeerConnectionFactoryHelper.initializeFactory(
            videoProcessorSource = videoProcessorSource,
            builder = factoryBuilder
        )

        // Set only after initializeFactory returns; if it throws, the flag stays false and the
        // next call tries again.
        setInitialized(true)
    }

    private fun createAudioDeviceModule(): JavaAudioDeviceModule {
        // Hardware AEC and NS are only enabled on Android Q+.
        val useHardwareEffects = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

        // Captures from the VOICE_COMMUNICATION source and passes recorded samples to
        // AudioSinkRegistry.
        return JavaAudioDeviceModule
            .builder(ApplicationContextProvider.getApplicationContext())
            .setUseHardwareAcousticEchoCanceler(useHardwareEffects)
            .setUseHardwareNoiseSuppressor(useHardwareEffects)
            .setSamplesReadyCallback(AudioSinkRegistry)
            .setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
            .createAudioDeviceModule()
    }
}
