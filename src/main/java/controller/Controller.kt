package controller

import network.api.ApiResult
import network.api.DyteApiClient
import callstats.CallStats
import app.socket.ConnectionState
import errors.InitError
import featureflag.FeatureFlagService
import app.preset.ParticipantInfo
import app.preset.RoomNode
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import observability.MeetingLogger
import app.media2.RoomMediaController
import app.host.ParticipantController
import app.meeting2.BaseController
import core.MeetingRoomEventListener
import app.meeting5.MeetingInfo
import app.meeting5.MetaController
import app.meeting5.MetaControllerFacade
import app.meeting5.MeetingConfig
import app.meeting.config.AuthConfig
import app.meeting3.LocaleProvider
import app.meeting3.MeetingTokenParser
import app.participant.RealtimeKitMeeting
import errors.MeetingError
import kotlinx.coroutines.flow.MutableSharedFlow
import livestream.LivestreamController
import livestream.LivestreamControllerApi
import app.realtime.PlatformUtilsProvider
import events.NodeType
import room.RoomSocketController
import socket.CfSocketHandler
import socket.DefaultSocketHandler
import socket.SocketHandler
import socket2.SocketService
import socket2.SocketService2
import socket2.StateListener
import state.ControllerEvent

class Controller(override val platformUtilsProvider: PlatformUtilsProvider) : RoomClient {

    override lateinit var meeting: RealtimeKitMeeting
        private set

    override val livestreamController: LivestreamControllerApi by lazy {
        LivestreamController(this, socketService)
    }

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The REST client, set once initialize has the base domain. */
    var apiClient: DyteApiClient? = null
        private set

    private lateinit var _metaController: MetaController
    val metaController: MetaController get() = _metaController

    lateinit var socketService: SocketService
        private set

    override fun getSocket(): SocketService = socketService

    private val mediaRoomController by lazy { RoomMediaController(socketService) }

    override fun getMediaRoomController(): RoomMediaController = mediaRoomController

    private val stateFlow = MutableSharedFlow<ConnectionState>()

    fun metaService(): MetaControllerFacade = MetaControllerFacade(metaController)

    private val meetingRoomListeners = BaseController<MeetingRoomEventListener>()

    fun meetingRoomListeners(): BaseController<MeetingRoomEventListener> = meetingRoomListeners

    lateinit var participantController: ParticipantController
        private set

    fun participantListeners(): ParticipantController = participantController

    /**
     * Builds the meeting's context from the auth token, then runs initialize; the outcome reaches
     * onSuccess or onFailure.
     */
    suspend fun initMeeting(
        meeting: RealtimeKitMeeting,
        authConfig: AuthConfig,
        onSuccess: () -> Unit,
        onFailure: (MeetingError) -> Unit,
    ) {
        this.meeting = meeting
        val meetingInfo = MeetingInfo(
            authConfig.authToken,
            MeetingConfig(authConfig.audioEnabled, authConfig.videoEnabled),
            authConfig.baseDomain,
        )
        val participant = when (val parsed = MeetingTokenParser().parseToken(authConfig.authToken)) {
            is MeetingTokenParser.ParseResult.ParseSuccess -> parsed.payload
            is MeetingTokenParser.ParseResult.ParseError -> {
                notifyInitFailed(onFailure, InitError.Failed(parsed.message))
                return
            }
        }
        _metaController = MetaController(participant, meetingInfo, this, LocaleProvider(), scope)
        val error = initialize(meetingInfo)
        if (error == null) notifyInitCompleted(onSuccess) else notifyInitFailed(onFailure, error)
    }

    /** The bare domain of a base URL: no scheme, path or "api." prefix. */
    private fun resolveBaseDomain(baseUrl: String): String =
        baseUrl.trim().substringAfter("://").substringBefore('/').removePrefix("api.")

    /**
     * Returns null on success, otherwise the first InitError hit; later steps never run after an
     * early return.
     */
    private suspend fun initialize(meetingInfo: MeetingInfo): InitError? = coroutineScope {
        val baseDomain = resolveBaseDomain(meetingInfo.baseUrl)
        if (baseDomain.isBlank()) {
            MeetingLogger.warn("Controller.init::invalid base domain::$baseDomain")
            return@coroutineScope InitError.InvalidBaseDomain()
        }

        val roomClient = DyteApiClient(
            baseDomain,
            peerId = _metaController.peerId,
            authToken = _metaController.authToken,
            meetingId = _metaController.meetingId,
        )
        apiClient = roomClient
        socketService = SocketService2(
            baseDomain,
            authToken = _metaController.authToken,
            meetingId = _metaController.meetingId,
            peerId = _metaController.peerId,
        )
        mediaRoom.initialize()
        // Forward socket connection state changes to the state flow
        socketService.addGlobalListener(object : StateListener {
            override fun onStateChanged(newState: ConnectionState) {
                scope.launch {
                    stateFlow.emit(newState)
                }
            }
        })

        // These four requests start together; the socket connect is only awaited after the
        // services below are set up.
        val connectJob = async { socketService.connect() }
        val participantInfoJob = async { roomClient.getParticipantDetails() }
        val roomPluginsJob = async { roomClient.getPlugins() }
        val featureFlagJob = async {
            startStats(roomClient, meetingInfo.baseUrl, metaController.authToken, metaController.meetingId)
        }
        // Results come back in argument order: index 0 is the feature flag service, index 1 the
        // call stats, which the casts below rely on.
        val services = awaitAll(
            featureFlagJob,
            async(Dispatchers.IO) { fetchConfig(baseDomain) },
        )
        featureFlagService = services[0] as FeatureFlagService
        callStats = services[1] as CallStats
        moduleRegistry.register(this@Controller)
        MeetingLogger.attach(this@Controller)
        platform.monitor.start()
        participantController = ParticipantController()

        try {
            connectJob.await()
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("Controller.init::socket connection failed", e)
            return@coroutineScope InitError.Failed("Socket connection failed")
        }

        // Index 0 is the room session and index 1 the participant info; the session result is
        // checked first, so its error wins when both fail.
        val roomData = awaitAll(async { roomClient.getRoomNode() }, participantInfoJob)
        val roomNodeResult = roomData[0]
        val participantInfoResult = roomData[1]

        val sessionInfo = when (roomNodeResult) {
            is ApiResult.Success -> roomNodeResult.data as RoomNode
            is ApiResult.Failed -> {
                MeetingLogger.warn("Controller.init::Failed to get room-node data::${roomNodeResult.message}")
                // Only an HTTP 403 maps to Forbidden; other HTTP errors keep their message, and
                // non-HTTP errors give Failed with no message.
                if (roomNodeResult is ApiResult.Failed.Failure) {
                    if (roomNodeResult.statusCode == HttpStatusCode.Forbidden.value) {
                        return@coroutineScope InitError.Forbidden()
                    }
                    return@coroutineScope InitError.Failed(roomNodeResult.message)
                }
                return@coroutineScope InitError.Failed()
            }
        }
        metaController.setSessionId(sessionInfo.sessionId)

        val participantInfo = when (participantInfoResult) {
            is ApiResult.Success -> participantInfoResult.data as ParticipantInfo
            is ApiResult.Failed -> {
                MeetingLogger.warn("Controller.init::Failed to get ParticipantInfo::${participantInfoResult.message}")
                if (participantInfoResult is ApiResult.Failed.Failure) {
                    // For participant info, only an HTTP 401 maps to Unauthorized.
                    if (participantInfoResult.statusCode == HttpStatusCode.Unauthorized.value) {
                        return@coroutineScope InitError.Unauthorized()
                    }
                    return@coroutineScope InitError.Failed(participantInfoResult.message)
                }
                return@coroutineScope InitError.Failed()
            }
        }
        MeetingLogger.info("Controller.init::preset::${participantInfo.presetInfo}")
        _metaController.setPresetName(participantInfo.presetInfo.name)
        _metaController.setParticipantInfo(participantInfo)

        // The socket handler depends on the node type the room runs on
        val socketHandler: SocketHandler = when (sessionInfo.nodeType) {
            NodeType.HIVE, NodeType.ROOM_NODE -> DefaultSocketHandler()
            NodeType.CF -> CfSocketHandler()
        }
        // roomPluginsJob is handed over still unawaited.
        setupRoom(sessionInfo.nodeType, socketHandler, participantInfo, roomPluginsJob)

        metaController.setRoomSocketController(RoomSocketController(socketHandler, this@Controller, scope))
        val roomMediaController = mediaHandler as? RoomMediaController
        // Media is bound only when mediaHandler is a RoomMediaController.
        if (roomMediaController != null) {
            metaController.bindMedia(roomMediaController, mediaRoom)
        }
        eventDispatcher.dispatch(ControllerEvent.InitCompleted)
        meetingRoomListeners.notifyListeners { listener ->
            listener.onMeetingRoomInitialized(meeting)
        }
        null
    }

    private fun notifyInitCompleted(onInitCompleted: (() -> Unit)?) {
        // The callback runs in a new coroutine on scope, not before this returns; a null callback
        // does nothing.
        scope.launch {
            onInitCompleted?.invoke()
        }
    }

    private fun notifyInitFailed(onInitFailed: ((InitError) -> Unit)?, error: InitError) {
        scope.launch {
            onInitFailed?.invoke(error)
        }
    }
}
