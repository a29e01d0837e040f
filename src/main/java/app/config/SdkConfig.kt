package app.config

/** Build-wide settings of the meeting core: its version and whether its logs also go to stdout. */
object SdkConfig {
    const val sdkVersion: String = "1.0.0"

    @Volatile
    var loggingEnabled: Boolean = false

    fun isLoggingEnabled(): Boolean = loggingEnabled
}
