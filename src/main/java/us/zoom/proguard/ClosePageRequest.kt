package us.zoom.proguard

/** A page's request to its host to close; isCloseMeetingWindow closes the meeting window too. */
data class ClosePageRequest(val isCloseMeetingWindow: Boolean)
