package app.meeting2

/** Base of the meeting's service facades (plugins, ...) that block on the meeting's serial scope. */
abstract class MeetingService
