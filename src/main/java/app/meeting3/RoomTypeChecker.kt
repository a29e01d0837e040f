/*
 * Every meeting type counts as supported; only AUDIO_ROOM reports no video.
 */
package app.meeting3

import app.meeting.config.MeetingType

object RoomTypeChecker {
    fun MeetingType.isSupported(): Boolean = true

    fun MeetingType.hasVideo(): Boolean = when (this) {
        MeetingType.AUDIO_ROOM -> false
        else -> true
    }
}
