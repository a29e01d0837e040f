package com.galridex.reader.home.livesessions

/** A live session's status as the server names it (sessionStatus). */
enum class LiveSessionStatus {
    LIVE, SCHEDULED, ENDED, EXPIRED;

    companion object {
        /** The status for a raw value, ignoring case; a session whose status names none has not started. */
        @JvmStatic
        fun parse(value: String?): LiveSessionStatus = entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: SCHEDULED
    }
}
