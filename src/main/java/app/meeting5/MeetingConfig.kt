package app.meeting5

/** Media the local user starts with when joining: taken from the AuthConfig the app passes to init. */
data class MeetingConfig(val enableAudio: Boolean, val enableVideo: Boolean)
