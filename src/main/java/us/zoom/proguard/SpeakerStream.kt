package us.zoom.proguard

/** The video stream of one meeting participant, as the speaker and stripe views show it. */
data class SpeakerStream(val userId: String)
