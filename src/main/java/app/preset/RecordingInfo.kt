package app.preset

/** The recording the meeting is making, by its id on the recordings endpoint. */
data class RecordingInfo(val id: String)
