package app.time

import app.attachment.ChannelUtils

/** Times of community messages as epoch milliseconds. */
object Timestamp {
    fun now(): Long = System.currentTimeMillis()

    /** The time of an API date string ("2024-05-01T10:00:00.000Z" or epoch milliseconds). */
    fun parse(value: String): Long? = ChannelUtils.parseDate(value)?.toDate()?.time
}
