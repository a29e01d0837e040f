/*
 * Lists four meeting types; fromViewType needs the exact, case-sensitive constant name, otherwise
 * valueOf throws IllegalArgumentException.
 */
package app.meeting.config

enum class MeetingType {
  GROUP_CALL,
  WEBINAR,
  AUDIO_ROOM,
  LIVESTREAM;

  companion object {
    fun fromViewType(viewType: String): MeetingType {
      return valueOf(viewType)
    }
  }
}
