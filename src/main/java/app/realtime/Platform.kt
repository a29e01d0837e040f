package app.realtime

import app.voice.SamplesProvider
import app.voice.VoiceActivityDetector
import com.evtavia.webrtckmp.MediaStreamTrack

/**
 * Device and host-app facts and services (AndroidPlatform on Android).
 */
interface Platform {
    val osName: String
    val sdkVersion: String
    val deviceType: String
    val manufacturerModel: String
    val deviceModel: String
    val coreName: String
    val batteryLevel: String
    val activity: Any
    val applicationObject: Any

    fun createClock(): VoiceActivityDetector

    /** The samples of an audio track, for voice-activity detection. */
    fun createTrackHandle(track: MediaStreamTrack): SamplesProvider

    fun formatTime(timeMillis: Long): String

    fun getPlatformFile(uri: UriHolder): PlatformFile?

    fun runOnMainThread(runnable: () -> Unit)

    fun installCrashHandler()
}
