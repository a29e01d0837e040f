package us.zoom.proguard

/** The video stream of one meeting participant, as the gallery shows it. */
data class StreamInfo(val userId: String)
