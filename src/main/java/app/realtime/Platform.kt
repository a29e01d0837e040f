package app.realtime

import app.voice.VoiceActivityDetector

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

    fun formatTime(timeMillis: Long): String

    fun getPlatformFile(uri: UriHolder): PlatformFile?

    fun runOnMainThread(runnable: () -> Unit)

    fun installCrashHandler()
}
