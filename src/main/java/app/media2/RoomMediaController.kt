package app.media2

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import realtimekit.org.webrtc.VideoTrack
import socket2.SocketEventId
import socket2.SocketEventName
import socket2.SocketService

/**
 * The media room of the local participant: its mic, camera and screen-share producers on the media
 * node once the room is joined, the peers it consumes, and the room events it sends to the other peers. Every call goes out
 * over [socket]; the camera and screen share are WebRTC video tracks.
 */
class RoomMediaController(private val socket: SocketService) {
    private var micEnabled = false
    private var cameraTrack: VideoTrack? = null
    private var screenShareTrack: VideoTrack? = null

    /** Starts the screen share once the capture is granted: makes its track and produces it. */
    suspend fun start(): Boolean {
        if (screenShareTrack != null) return true
        screenShareTrack = VideoTrack("screenShare")
        produce("screenShare")
        return true
    }

    /** Turns the camera on: makes its track and produces it. */
    suspend fun enable(): Boolean {
        if (cameraTrack == null) cameraTrack = VideoTrack("camera")
        produce("video")
        return true
    }

    suspend fun enableAudio(): Boolean {
        micEnabled = true
        produce("audio")
        return true
    }

    suspend fun disableMic(): Boolean {
        micEnabled = false
        closeProducer("audio", null)
        return true
    }

    suspend fun disableCam(): Boolean {
        cameraTrack ?: return true
        cameraTrack = null
        closeProducer("video", null)
        return true
    }

    /** Stops the screen share; true when a producer was closed and the node was told. */
    suspend fun stopScreenShare(reason: String): Boolean {
        screenShareTrack ?: return false
        screenShareTrack = null
        closeProducer("screenShare", reason)
        return true
    }

    /** Drops every consumed peer from the media room. */
    suspend fun kickAllPeers() {
        socket.send(SocketEventId.CLOSE_CONSUMER.id, buildJsonObject { put("all", true) }.bytes())
    }

    suspend fun removePeer(peerId: String) {
        socket.send(SocketEventId.CLOSE_CONSUMER.id, buildJsonObject { put("peerId", peerId) }.bytes())
    }

    /** Tells the room node of a local event such as "stageLeft". */
    suspend fun notifyEvent(name: String) {
        if (name == "stageLeft") {
            closeProducer("audio", name)
            closeProducer("video", name)
        }
        socket.send(SocketEventName.BROADCAST_MESSAGE.id, buildJsonObject { put("type", name) }.bytes())
    }

    /** Going on stage: produces the mic and camera that are on. */
    suspend fun enableStage() {
        if (micEnabled) produce("audio")
        if (cameraTrack != null) produce("video")
    }

    suspend fun sendEvent(eventName: String, payload: JsonObject) {
        socket.send(SocketEventName.BROADCAST_MESSAGE.id, buildJsonObject {
            put("type", eventName)
            put("payload", payload)
        }.bytes())
    }

    suspend fun sendEventToPeers(eventName: String, targetPeerIds: List<String>, payload: JsonObject) {
        socket.send(SocketEventName.BROADCAST_TO_PEERS.id, buildJsonObject {
            put("type", eventName)
            putJsonArray("peerIds") { targetPeerIds.forEach { add(kotlinx.serialization.json.JsonPrimitive(it)) } }
            put("payload", payload)
        }.bytes())
    }

    private suspend fun produce(kind: String) {
        socket.send(SocketEventId.PRODUCE.id, buildJsonObject { put("kind", kind) }.bytes())
    }

    private suspend fun closeProducer(kind: String, reason: String?) {
        socket.send(SocketEventId.CLOSE_PRODUCER.id, buildJsonObject {
            put("kind", kind)
            reason?.let { put("reason", it) }
        }.bytes())
    }

    private fun JsonObject.bytes() = toString().encodeToByteArray()
}
