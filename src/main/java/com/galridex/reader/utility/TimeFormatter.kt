/*
 * Formats epoch-millisecond times for display: a start–end range in the device time zone, an
 * elapsed duration in hours, minutes and seconds, and an event's status relative to the current
 * clock.
 */
package com.galridex.reader.utility

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object TimeFormatter {

    fun formatTimeRange(
        startTime: Long,
        endTime: Long
    ): String {
        val timeFormat = SimpleDateFormat("MMM d, h:mm a", Locale.ENGLISH)
        timeFormat.timeZone = TimeZone.getDefault()

        val start = Date(startTime)
        val end = Date(endTime)

        return "${timeFormat.format(start)} - ${timeFormat.format(end)}"
    }

    /**
     * Hours appear only when nonzero, and minutes when either minutes or hours are nonzero.
     * Seconds always appear, and null gives "0s". For example, 3,725,000 ms gives "1h 2m 5s",
     * 65,000 gives "1m 5s" and 500 gives "0s".
     */
    fun formatDuration(milliseconds: Long?): String {
        if (milliseconds != null) {
            val hours = TimeUnit.MILLISECONDS.toHours(milliseconds)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60
            val seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60

            val formattedTime = StringBuilder()

            if (hours > 0) {
                formattedTime.append("$hours" + "h ")
            }

            if (minutes > 0 || hours > 0) {
                formattedTime.append("$minutes" + "m ")
            }

            formattedTime.append("$seconds" + "s")

            return formattedTime.toString().trim()
        } else {
            return "0s"
        }
    }


    fun formatEventStatus(startTimeMillis: Long, endTimeMillis: Long): String {
        val currentTime = System.currentTimeMillis()
        val timeUntilStart = startTimeMillis - currentTime


        // Branch order matters. The inclusive range marks Live at the exact start and end
        // instants. Past the end is Ended. A start 1 ms to 24 hours away gives a countdown, and
        // any other case is Not started.
        return when {
            currentTime in startTimeMillis..endTimeMillis -> {
                "Live"
            }

            currentTime > endTimeMillis -> {
                "Ended"
            }

            timeUntilStart in 1..TimeUnit.HOURS.toMillis(24) -> {
                val hours = TimeUnit.MILLISECONDS.toHours(timeUntilStart)
                val minutes = TimeUnit.MILLISECONDS.toMinutes(timeUntilStart) % 60
                val seconds = TimeUnit.MILLISECONDS.toSeconds(timeUntilStart) % 60
                // For example, 5,400,000 ms until the start gives "Starting in 01:30:00". Hours
                // never exceed 24 because the range check caps the wait.
                String.format("Starting in %02d:%02d:%02d", hours, minutes, seconds)
            }

            else -> {
                "Not started"
            }
        }
    }
}
