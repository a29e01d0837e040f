package device

import android.os.Build

/** The device that call stats describe: Android, its version and model, and this SDK as the "browser". */
class PeerStatsFactory {
    fun browserName(): String = "RealtimeKit Android"

    fun browserVersion(): String = app.config.SdkConfig.sdkVersion

    fun osName(): String = "Android"

    fun osVersion(): String = Build.VERSION.RELEASE ?: ""

    fun deviceModel(): String = Build.MODEL ?: ""
}
