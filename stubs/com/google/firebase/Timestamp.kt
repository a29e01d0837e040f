/* Stand-in for Firebase's Timestamp (Firebase is not served): a point in time in seconds and nanoseconds. */
package com.google.firebase

import java.util.Date

class Timestamp(val seconds: Long = 0, val nanoseconds: Int = 0) : Comparable<Timestamp> {
    constructor(date: Date) : this(Math.floorDiv(date.time, 1000L), (Math.floorMod(date.time, 1000L) * 1_000_000).toInt())

    fun toDate() = Date(seconds * 1000 + nanoseconds / 1_000_000)

    override fun compareTo(other: Timestamp) = compareValuesBy(this, other, { it.seconds }, { it.nanoseconds })

    override fun equals(other: Any?) = other is Timestamp && compareTo(other) == 0

    override fun hashCode() = (seconds * 31 + nanoseconds).hashCode()

    companion object {
        @JvmStatic fun now() = Timestamp(Date())
    }
}
