/*
 * Every callback has an empty default body, so implementers override only the events they need.
 */
package app.meeting2

import socket.model.WebSocketJoinRoomModel

interface MeetingListener : BaseListener {
	fun onMeetingStarted() {}

	fun onMeetingEnded() {}

	fun onJoinRoom(webSocketJoinRoomModel: WebSocketJoinRoomModel) {}

	fun onWaitlistEntryAccepted() {}

	fun onLeave() {}

	fun onWaitlistEntryRejected() {}

	fun onRefresh() {}
}
