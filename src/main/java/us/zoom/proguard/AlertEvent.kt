package us.zoom.proguard

/** What happened to the meeting's alert: the last one was dismissed, or one was confirmed. */
sealed class AlertEvent {
    object Dismissed : AlertEvent()
    object Confirmed : AlertEvent()
}
