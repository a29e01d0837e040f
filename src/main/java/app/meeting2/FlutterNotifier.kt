package app.meeting2

/** Where the meeting's parts send the events that the host app is told about. */
interface FlutterNotifier {
    fun sendEvent(event: MeetingEvent)
}
