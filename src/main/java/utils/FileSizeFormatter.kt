package utils

import java.util.Locale

/** A file's size as the chat shows it: bytes below 1 KB, else KB, MB or GB with one decimal (1536 gives "1.5 KB"). */
object FileSizeFormatter {
    private val units = listOf("KB", "MB", "GB")

    fun format(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        var size = bytes / 1024.0
        var unit = 0
        while (size >= 1024 && unit < units.lastIndex) {
            size /= 1024
            unit++
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit])
    }
}
