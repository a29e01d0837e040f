package app.meeting2

import socket.model.WebSocketJoinRoomModel

/**
 * Empty defaults let implementers override only the events they need.
 */
interface MeetingListener : BaseListener {
	fun onMeetingStarted() {}

	fun onMeetingEnded() {}

	fun onJoinRoom(webSocketJoinRoomModel: WebSocketJoinRoomModel) {}

	fun onReconnect() {}

	fun onLeave() {}

	fun onMute() {}

	fun onRefresh() {}
}
