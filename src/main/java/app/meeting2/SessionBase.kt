package app.meeting2

/** Base of the meeting's session facades (chat, ...) that the app holds for one joined meeting. */
abstract class SessionBase
