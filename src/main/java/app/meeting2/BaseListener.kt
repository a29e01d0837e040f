package app.meeting2

/** Common supertype of the meeting's listener interfaces, so one registry can hold each kind. */
interface BaseListener
