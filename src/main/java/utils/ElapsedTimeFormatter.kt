package utils

import java.time.Instant

/** The meeting clock's text: the start time read from the server, the elapsed time as mm:ss. */
object ElapsedTimeFormatter {
    /** Epoch milliseconds of an ISO-8601 instant; null when the text is missing or not a time. */
    fun parseStartTime(startTime: String?): Long? =
        startTime?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }

    /** "mm:ss", or "h:mm:ss" from the first hour on. */
    fun format(elapsedMillis: Long): String {
        val seconds = elapsedMillis / 1000
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds % 60)
        else "%02d:%02d".format(minutes, seconds % 60)
    }
}
