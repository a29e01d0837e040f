package diagnostics

import android.os.Build

/** The device and Android version, for log lines. */
object DebugInfo {
    fun describe(): String = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}"
}
