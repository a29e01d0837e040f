package us.zoom.proguard

object TimeFormatUtil {
    /** Seconds as hh:mm:ss, the hours always shown. */
    fun formatDurationWithHourMode(seconds: Long): String =
        "%02d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
}
