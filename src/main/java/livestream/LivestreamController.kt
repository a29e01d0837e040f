/*
 * Tracks one meeting's livestream state, playback URL and viewer count, and keeps them in step
 * with socket events and API calls. init registers one listener for four socket event ids and
 * starts an async fetch of the active stream info. The listener then updates the fields and posts
 * events to the room's event bus. startStream and stopStream first set a transitional state and
 * roll it back if the API call throws. On success, that state stays until a socket event or a
 * later fetch changes it. getLivestreamData reads a snapshot of the fields.
 */
package livestream

import controller.ControllerBase
import controller.RoomClient
import app.meeting2.MeetingEvent
import observability.MeetingLogger
import socket.DownloadState
import socket2.EventListener
import socket2.SocketEventName
import socket2.SocketService
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import proto.StreamEventPayload

internal class LivestreamController(
    controllerContainer: RoomClient,
    private val socketService: SocketService
) : ControllerBase(controllerContainer), LivestreamControllerApi {

    /**
     * Set by a STARTED event or a stream-info fetch. Cleared by STOPPED or ERRORED.
     */
    private var playbackUrl: String? = null
    /**
     * Transitions go through notifyStateChanged so listeners see each change. The one exception is
     * the loadPlaybackUrl failure path.
     */
    private var state: LivestreamState = LivestreamState.IDLE
    /**
     * Holds the last peer count from ROOM_PEER_COUNT. Stop and error events do not reset it.
     */
    private var viewerCount: Int = 0

    private val eventListener = object : EventListener {
        override fun onEvent(eventId: Int, tag: String?, payload: ByteArray?) {
            // A null payload is dropped for every event id, including STOPPED, whose branch never
            // reads the payload.
            if (payload == null) {
                MeetingLogger.warn(
                    "RealtimeKitLivestream::socketEvent $eventId::received payload is null"
                )
                return
            }
            when {
                eventId == SocketEventName.STARTED.id -> {
                    MeetingLogger.info("RealtimeKitLivestream::onEvent::Started")
                    val event = StreamEventPayload.ADAPTER.decode(payload)
                    playbackUrl = event.playbackUrl
                    notifyStateChanged(LivestreamState.STREAMING)
                }
                eventId == SocketEventName.STOPPED.id -> {
                    MeetingLogger.info("RealtimeKitLivestream::onEvent::Stopped")
                    playbackUrl = null
                    notifyStateChanged(LivestreamState.IDLE)
                }
                eventId == SocketEventName.ERRORED.id -> {
                    MeetingLogger.info("RealtimeKitLivestream::onEvent::Errored")
                    // If decoding fails, a fixed text is used, so the reset and the shown message
                    // still happen.
                    val message = try {
                        StreamEventPayload.ADAPTER.decode(payload).errorMessage
                    } catch (e: Exception) {
                        "Livestream error"
                    }
                    playbackUrl = null
                    notifyStateChanged(LivestreamState.IDLE)
                    controllerContainer.eventBus().sendEvent(MeetingEvent.MessageShown(message))
                }
                eventId == SocketEventName.ROOM_PEER_COUNT.id -> {
                    MeetingLogger.info("RealtimeKitLivestream::onEvent::Room_Peer_Count")
                    val downloadState = DownloadState.ADAPTER.decode(payload)
                    viewerCount = downloadState.peerCount.toInt()
                    controllerContainer.eventBus().sendEvent(MeetingEvent.ProgressUpdated(viewerCount))
                }
            }
        }
    }

    override fun getLivestreamData(): RtkLivestreamData {
        return RtkLivestreamData(
            playbackUrl = playbackUrl,
            meetingId = roomClient().getMeetingInfo().meetingId,
            state = state,
            viewerCount = viewerCount
        )
    }

    override suspend fun handleLeaveMediaRoom() {
        MeetingLogger.info("LivestreamController.handleLeaveMediaRoom")
        // Runs in the controller scope's context. A failed fetch is only logged and leaves every
        // field unchanged.
        withContext(scope.coroutineContext) {
            try {
                val streamInfo = fetchStreamInfo()
                playbackUrl = streamInfo.playbackUrl
                // The playback URL is taken for any status. Only "LIVE" moves the state to
                // STREAMING; any other status keeps the current state.
                if (streamInfo.status == "LIVE") {
                    notifyStateChanged(LivestreamState.STREAMING)
                }
            } catch (e: Exception) {
                MeetingLogger.info("LivestreamController.handleLeaveMediaRoom::${e.message}")
            }
        }
    }

    override fun init() {
        socketService.addListener(SocketEventName.STARTED.id, eventListener)
        socketService.addListener(SocketEventName.STOPPED.id, eventListener)
        socketService.addListener(SocketEventName.ERRORED.id, eventListener)
        socketService.addListener(SocketEventName.ROOM_PEER_COUNT.id, eventListener)
        // Called after all four listeners are added. It launches and returns at once, so init does
        // not wait for the fetch.
        loadPlaybackUrl()
    }

    override suspend fun requestStageInfo() {
        // Sends both requests in order with no payload; this class does not read the replies.
        socketService.request(SocketEventName.GET_STAGE_PEERS.id, null)
        socketService.request(SocketEventName.GET_STAGE_REQUESTS.id, null)
    }

    override suspend fun stopStream() {
        MeetingLogger.info("RealtimeKitLivestream::stop::")
        notifyStateChanged(LivestreamState.STOPPING)
        try {
            roomClient().getApiService().stopLivestream()
        } catch (e: Exception) {
            // Rollback always goes to STREAMING, whatever the state was before the call. For
            // example, calling from IDLE goes IDLE, then STOPPING, then STREAMING.
            notifyStateChanged(LivestreamState.STREAMING)
            MeetingLogger.errorWithCause("LivestreamController::stop::failed", e)
        }
    }

    override suspend fun startStream() {
        MeetingLogger.info("RealtimeKitLivestream::start::")
        notifyStateChanged(LivestreamState.STARTING)
        try {
            roomClient().getApiService().startLivestream()
        } catch (e: Exception) {
            // Rollback always goes to IDLE. For example, STREAMING goes to STARTING and then to
            // IDLE.
            notifyStateChanged(LivestreamState.IDLE)
            MeetingLogger.errorWithCause("LivestreamController::start::failed", e)
        }
    }

    private fun loadPlaybackUrl() {
        scope.launch {
            try {
                val streamInfo = roomClient().getApiService().getActiveLivestreamInfo()
                val url = streamInfo.playbackUrl
                playbackUrl = url
                if (streamInfo.status == "LIVE") {
                    notifyStateChanged(LivestreamState.STREAMING)
                }
            } catch (e: Exception) {
                // Resets the state without posting a state change event
                state = LivestreamState.IDLE
                MeetingLogger.info("LivestreamController::loadURL::failed")
            }
        }
    }

    private suspend fun fetchStreamInfo(): StreamInfo {
        return roomClient().getApiService().getActiveLivestreamInfo()
    }

    private fun notifyStateChanged(newState: LivestreamState) {
        val oldState = state
        // Equal states return early, so a repeated STOPPED event posts nothing. STREAMING to IDLE
        // posts StateChanged(STREAMING, IDLE).
        if (oldState == newState) return
        state = newState
        roomClient().eventBus().sendEvent(MeetingEvent.StateChanged(oldState, newState))
    }
}
