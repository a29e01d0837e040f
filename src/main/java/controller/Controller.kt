/*
 * Sets up, joins, leaves and releases one meeting, and hands out its controllers and services.
 * initMeeting turns the auth token into a meta controller. initialize then builds the REST client
 * and the socket, and starts the socket connect, the participant details and the room plugins at
 * the same time. If the room node and details come back, setupRoom builds the feature controllers
 * from the participant's preset. Screens may register listeners before any controller exists:
 * these wait in a map keyed by kind and pass to each controller as it is built. Most members are
 * lateinit, so joinMeeting and the services fail if called before init completes.
 */
package controller

import network.api.ApiResult
import network.api.DyteApiClient
import callstats.CallStats
import app.socket.ConnectionState
import errors.InitError
import featureflag.FeatureFlagService
import app.preset.ParticipantInfo
import app.preset.RoomNode
import app.realtime.host.HostController
import socket2.EventIdProvider
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import observability.MeetingLogger
import observability.TraceRecorder
import app.media2.RoomMediaController
import app.host.ParticipantController
import app.meeting2.BaseController
import app.meeting2.FlutterNotifier
import core.MeetingRoomEventListener
import app.meeting.config.InitialisationState
import app.meeting4.MediaUtils
import app.meeting4.PermissionRequester
import app.meeting5.MeetingInfo
import app.context.ContextProvider
import app.meeting5.MeetingContext
import rtc.ApiService
import app.meeting5.MetaController
import app.meeting5.MetaControllerFacade
import app.meeting5.MeetingConfig
import app.meeting.config.AuthConfig
import app.meeting3.PeerIdGenerator
import app.meeting3.MeetingTokenParser
import app.participant.RealtimeKitMeeting
import app.participant2.LocalParticipant
import app.meeting2.MeetingListener
import app.participant2.SelfController
import app.chat.BaseChatPresenter
import app.chat.ChatSession
import app.chat.ChatPresenterFactory
import app.host.RoomParticipants
import app.polls2.AbstractPollsController
import app.polls2.PollsInteractor
import app.polls2.SocketPollsController
import app.recording.RecordingCommands
import app.recording.RecordingController
import app.recording.SocketRecordingController
import app.stage.RealtimeKitStage
import app.stage.StageController
import app.stage.StageControllerBase
import app.stage.StageListener
import app.waitlist.SocketWaitlistController
import app.waitlist.WaitlistController
import plugin.realtime.PluginsService
import app.plugin.PluginsSocketHandler
import app.plugin.RtkPlugins
import network.models.PluginConfig
import plugin.realtime.ListenerHolder
import plugin.realtime.PluginModel
import plugin.realtime.RealtimePlugin
import plugin.realtime.RealtimePluginHost
import errors.MeetingError
import kotlinx.coroutines.flow.MutableSharedFlow
import livestream.LivestreamController
import livestream.LivestreamControllerApi
import livestream.LivestreamFacade
import app.realtime.PlatformUtilsProvider
import events.NodeType
import network.models.MultiplePluginResponse
import room.RoomSocketController
import socket.CfSocketHandler
import socket.DefaultSocketHandler
import socket.SocketHandler
import socket2.SocketService
import socket2.SocketService2
import socket2.StateListener
import socket2.EventListener
import socket2.SocketEventName

/**
 * Serves as the RoomClient that the controllers it builds receive as `this`, so they reach the
 * socket, the API client, the meeting context and the media through it.
 */
class Controller(override val platformUtilsProvider: PlatformUtilsProvider) : RoomClient {

    /**
     * Set first thing in initMeeting; reading it before then throws, as for any lateinit property.
     */
    override lateinit var meeting: RealtimeKitMeeting
        private set

    /**
     * Built in initialize once the socket service exists, because the livestream controller is
     * given that socket.
     */
    override lateinit var livestreamController: LivestreamControllerApi
        private set

    /**
     * With a SupervisorJob, one failed coroutine launched here does not cancel the others, so a
     * failed init callback or state emit leaves the rest of the meeting running.
     */
    override val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The REST client, set once initialize has the base domain. */
    var apiClient: DyteApiClient? = null
        /**
         * Stays null when the base domain resolves blank; getApiService and setupRoom use it with
         * !!, so they throw in that case.
         */
        private set

    private lateinit var _metaController: MetaController
    /**
     * Reads the lateinit field, so it throws until initMeeting has parsed the token successfully;
     * on a parse error it is never set.
     */
    val metaController: MetaController get() = _metaController

    /**
     * Assigned in initialize right after the API client; getSocket throws before that.
     */
    lateinit var socketService: SocketService2
        private set

    override fun getSocket(): SocketService = socketService

    /**
     * Throws a NullPointerException if called before initialize has got past the base-domain
     * check.
     */
    override fun getApiService(): ApiService = apiClient!!

    override fun getMeetingInfo(): MeetingContext = metaController

    /**
     * Built on first use with this controller, so anything calling getMediaRoomController before
     * init still gets the same instance that setupRoom later wires in.
     */
    private val roomMediaController by lazy { RoomMediaController(this) }

    override fun getMediaRoomController(): RoomMediaController = roomMediaController

    /** The media room whose connection changes the meta controller reports. */
    private val mediaRoom = MediaRoom()

    /**
     * Another name for roomMediaController, read when the media is bound to the meta controller
     * after setup.
     */
    private val mediaHandler get() = roomMediaController

    private val platform get() = platformUtilsProvider.platformUtils

    /**
     * Made with no replay and no buffer, so a connection state emitted while nothing collects is
     * dropped, not kept for a later collector.
     */
    private val stateFlow = MutableSharedFlow<ConnectionState>()

    private val moduleRegistry = ModuleRegistry()

    /**
     * Registered with the module registry as the controller is constructed, before any meeting is
     * initialised.
     */
    private val permissionRequester = PermissionRequester(this).also { moduleRegistry.add(it) }

    /**
     * Set in initialize from the parallel jobs; stays null if init stops before then.
     */
    private var featureFlagService: FeatureFlagService? = null

    private var callStats: CallStats? = null

    /**
     * Wraps the current meta controller in a new facade on each call.
     */
    fun metaService(): MetaControllerFacade = MetaControllerFacade(metaController)

    private val eventHub = EventHub()

    fun eventHub(): EventHub = eventHub

    /**
     * The same event hub is served both as itself and as the FlutterNotifier the base interface
     * asks for.
     */
    override fun eventBus(): FlutterNotifier = eventHub

    // The screens' listeners change views and LiveData, so they hear the room's events on the main thread.
    private val meetingRoomListeners = object : BaseController<MeetingRoomEventListener>() {
        override fun notifyListeners(event: (MeetingRoomEventListener) -> Unit) {
            // A fresh Handler on the main Looper is made for each event; post only queues the
            // delivery, so notifyListeners returns before any listener runs.
            android.os.Handler(android.os.Looper.getMainLooper()).post { super.notifyListeners(event) }
        }
    }

    fun meetingRoomListeners(): BaseController<MeetingRoomEventListener> = meetingRoomListeners

    /**
     * Built in initialize before the socket connect is awaited, so participant listeners
     * registered early are handed on even when the connect later fails.
     */
    lateinit var participantController: ParticipantController
        private set

    // The screens add their listeners before init, while setupRoom builds the controllers that hold
    // them: until a controller is built, its listeners wait in a plain list, which it then takes on.
    private val waitingListeners = HashMap<String, BaseController<*>>()

    /**
     * Returns the live controller once it is built, else a waiting list for that kind created on
     * first request. The unchecked cast holds only while each kind string is used with one
     * listener type. For example, participantListeners() before init creates a waiting list under
     * "participants"; once ParticipantController exists, handOnListeners moves its listeners over
     * and later calls get the controller itself.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun <T> listeners(kind: String, built: Boolean, controller: () -> BaseController<T>): BaseController<T> =
        if (built) controller() else waitingListeners.getOrPut(kind) { BaseController<T>() } as BaseController<T>

    /**
     * Removes the waiting list so later requests go straight to the controller; does nothing when
     * no screen registered early for that kind.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    private fun <T> handOnListeners(kind: String, controller: BaseController<T>) {
        (waitingListeners.remove(kind) as BaseController<T>?)?.handListenersTo(controller)
    }

    fun participantListeners() = listeners("participants", ::participantController.isInitialized) { participantController }

    /** The local participant's events that the other controllers hear (join, leave, stage). */
    private val internalEvents = BaseController<MeetingListener>()

    private lateinit var _selfController: SelfController

    override fun selfController(): SelfController = _selfController

    fun selfListeners() = listeners("self", ::_selfController.isInitialized) { _selfController }

    /**
     * Reads the lateinit self controller, so it throws before setupRoom has run.
     */
    fun selfService(): LocalParticipant = _selfController.getSelfParticipant()

    private val livestreamService by lazy { LivestreamFacade(this) }

    fun livestreamService(): LivestreamFacade = livestreamService

    private lateinit var roomSocketController: RoomSocketController

    private lateinit var hostController: HostController

    // The feature controllers behind the listener lists and services below, built by setupRoom.
    private lateinit var pluginsController: RealtimePluginHost
    private lateinit var pollsController: AbstractPollsController
    private lateinit var recordingController: RecordingController
    private lateinit var stageController: StageControllerBase
    private lateinit var waitlistController: WaitlistController
    private lateinit var chatSession: ChatSession

    fun pluginListeners() = listeners("plugins", ::pluginsController.isInitialized) { pluginsController }

    fun pollListeners() = listeners("polls", ::pollsController.isInitialized) { pollsController }

    fun recordingListeners() = listeners("recording", ::recordingController.isInitialized) { recordingController }

    fun stageListeners() = listeners("stage", ::stageController.isInitialized) { stageController }

    fun waitlistListeners() = listeners("waitlist", ::waitlistController.isInitialized) { waitlistController }

    /**
     * For chat, early listeners go to the session's chat controller, not to the session itself.
     */
    fun chatListeners() = listeners("chat", ::chatSession.isInitialized) { chatSession.chatController }

    /**
     * Each service below is lazy and reads lateinit controllers on first use. Called before
     * setupRoom, it throws; because a Kotlin lazy initializer that throws is retried on the next
     * access, a later call after setup still succeeds. The first call that succeeds fixes the
     * value: stageService keeps the meeting type read at that moment.
     */
    private val roomParticipants by lazy { RoomParticipants(participantController, hostController, waitlistController) }
    private val pluginsService by lazy { PluginsService(pluginsController, scope) }
    private val pollsService by lazy { PollsInteractor(pollsController) }
    private val recordingService by lazy { RecordingCommands(recordingController, scope) }
    /**
     * The meeting type is read once, when the stage service is first requested.
     */
    private val stageService by lazy { RealtimeKitStage(metaController.meetingType, stageController, scope) }

    fun chatService(): ChatSession = chatSession

    fun roomParticipants(): RoomParticipants = roomParticipants

    fun pluginsService(): PluginsService = pluginsService

    fun pollsService(): PollsInteractor = pollsService

    fun recordingService(): RecordingCommands = recordingService

    fun stageService(): RealtimeKitStage = stageService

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
        // Stored before anything else so initialize can pass it to listeners in
        // onMeetingRoomInitialized.
        this.meeting = meeting
        // The platform helpers are built first: the logger, the self controller and the media read them.
        platformUtilsProvider.initialize(this)
        val meetingInfo = MeetingInfo(
            authConfig.authToken,
            MeetingConfig(authConfig.audioEnabled, authConfig.videoEnabled),
            authConfig.baseDomain,
        )
        // A token that fails to parse ends init here with InitError.Failed carrying the parser's
        // message; no meta controller or context is set, and initialize never runs.
        val participant = when (val parsed = MeetingTokenParser().parseToken(authConfig.authToken)) {
            is MeetingTokenParser.ParseResult.ParseSuccess -> parsed.payload
            is MeetingTokenParser.ParseResult.ParseError -> {
                notifyInitFailed(onFailure, InitError.Failed(parsed.message))
                return
            }
        }
        _metaController = MetaController(participant, meetingInfo, this, PeerIdGenerator(), scope)
        // Makes the new meta controller the shared context before initialize, which builds clients
        // from its peer id, auth token and meeting id.
        ContextProvider.setContext(_metaController)
        val error = initialize(meetingInfo)
        // A null error means success; either callback runs from a coroutine on the Default
        // dispatcher, not the main thread.
        if (error == null) notifyInitCompleted(onSuccess) else notifyInitFailed(onFailure, error)
    }

    /** The bare domain of a base URL: no scheme, path or "api." prefix. */
    private fun resolveBaseDomain(baseUrl: String): String =
        baseUrl.trim().substringAfter("://").substringBefore('/').removePrefix("api.")

    /**
     * Inside coroutineScope, an early return still waits for the child jobs started with async.
     * The plugins job is started in the controller's own scope instead, so it outlives this call
     * and is awaited later in setupRoom.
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
        // The media room is initialised before the livestream controller and before anything
        // connects.
        mediaRoom.initialize()
        livestreamController = LivestreamController(this@Controller, socketService).also { moduleRegistry.add(it) }
        // Forward socket connection state changes to the state flow
        socketService.addGlobalListener(object : StateListener {
            override fun onStateChanged(newState: ConnectionState) {
                scope.launch {
                    stateFlow.emit(newState)
                }
            }
        })

        // runCatching keeps a connect failure inside the result. An exception escaping an async
        // child would cancel the whole coroutineScope, but this way it is rethrown and mapped to
        // an InitError once the other requests have started.
        val connectJob = async { runCatching { socketService.connect() } }
        // The participant details are requested alongside the connect but only read after the
        // connect has succeeded.
        val participantInfoJob = async { roomClient.getParticipantDetails() }
        val roomPluginsJob = scope.async { roomClient.getPlugins() }
        val featureFlagJob = async {
            startStats(roomClient, meetingInfo.baseUrl, metaController.authToken, metaController.meetingId)
        }
        // awaitAll returns results in argument order, so index 0 is the feature-flag service and
        // index 1 the call-stats config fetched on the IO dispatcher; the casts depend on that
        // order.
        val services = awaitAll(
            featureFlagJob,
            async(Dispatchers.IO) { fetchConfig(baseDomain) },
        )
        featureFlagService = services[0] as FeatureFlagService
        callStats = services[1] as CallStats
        // Registration, logger attachment and the crash handler come after both services are set,
        // so they run even if the socket connect then fails.
        moduleRegistry.register(this@Controller)
        MeetingLogger.attach(this@Controller)
        platform.installCrashHandler()
        participantController = ParticipantController().also { handOnListeners("participants", it) }

        try {
            // getOrThrow rethrows the failure held by runCatching, and the catch turns it into a
            // generic InitError.Failed.
            connectJob.await().getOrThrow()
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("Controller.init::socket connection failed", e)
            return@coroutineScope InitError.Failed("Socket connection failed")
        }

        // The room node is requested only after the connect succeeds and is awaited together with
        // the participant job started earlier; the results come back in argument order.
        val roomData = awaitAll(async { roomClient.getRoomNode() }, participantInfoJob)
        val roomNodeResult = roomData[0]
        val participantInfoResult = roomData[1]

        // A failed room-node call maps to Forbidden on HTTP 403, to Failed with the server message
        // for any other Failure status, and to a bare Failed for other kinds of ApiResult.Failed.
        val sessionInfo = when (roomNodeResult) {
            is ApiResult.Success -> roomNodeResult.data as RoomNode
            is ApiResult.Failed -> {
                MeetingLogger.warn("Controller.init::Failed to get room-node data::${roomNodeResult.message}")
                if (roomNodeResult is ApiResult.Failed.Failure) {
                    if (roomNodeResult.statusCode == HttpStatusCode.Forbidden.value) {
                        return@coroutineScope InitError.Forbidden()
                    }
                    return@coroutineScope InitError.Failed(roomNodeResult.message)
                }
                return@coroutineScope InitError.Failed()
            }
        }
        // The room name serves as the session id.
        metaController.setSessionId(sessionInfo.roomName)
        // The room's name is the title the meeting's screens and plugins show.
        metaController.meetingTitle = sessionInfo.roomName

        // Mapped as for the room node, except that HTTP 401 gives Unauthorized.
        val participantInfo = when (participantInfoResult) {
            is ApiResult.Success -> participantInfoResult.data as ParticipantInfo
            is ApiResult.Failed -> {
                MeetingLogger.warn("Controller.init::Failed to get ParticipantInfo::${participantInfoResult.message}")
                if (participantInfoResult is ApiResult.Failed.Failure) {
                    if (participantInfoResult.statusCode == HttpStatusCode.Unauthorized.value) {
                        return@coroutineScope InitError.Unauthorized()
                    }
                    return@coroutineScope InitError.Failed(participantInfoResult.message)
                }
                return@coroutineScope InitError.Failed()
            }
        }
        MeetingLogger.info("Controller.init::preset::${participantInfo.presetInfo}")
        // The preset name and full participant info go to the meta controller before setupRoom
        // reads the preset's permissions.
        _metaController.setPresetName(participantInfo.presetInfo.name)
        _metaController.setParticipantInfo(participantInfo)

        // The socket handler depends on the node type the room runs on
        val socketHandler: SocketHandler = when (sessionInfo.nodeType) {
            NodeType.HIVE, NodeType.ROOM_NODE -> DefaultSocketHandler()
            NodeType.CF -> CfSocketHandler()
        }
        // Built before setupRoom, because the host controller built there takes this room socket
        // controller.
        roomSocketController = RoomSocketController(socketHandler, this@Controller, scope)
        setupRoom(sessionInfo.nodeType, socketHandler, participantInfo, roomPluginsJob)

        // The room socket controller and the media are handed to the meta controller only after
        // setupRoom has built every feature controller.
        metaController.setRoomSocketController(roomSocketController)
        val roomMediaController = mediaHandler as? RoomMediaController
        if (roomMediaController != null) {
            metaController.bindMedia(roomMediaController, mediaRoom)
        }
        // Marked Initialised before permissions are requested and before the meeting-room
        // listeners hear of init.
        metaController.setInitialisationState(InitialisationState.Initialised)
        // The user is asked for the mic and camera the meeting starts with before the screens hear
        // it is initialised and bind their controls, which read the answer.
        withContext(Dispatchers.Main) {
            // Both callbacks are empty, so init goes on whatever the user answers.
            permissionRequester.requestPermissions(meetingInfo.config.enableAudio, meetingInfo.config.enableVideo, {}, {})
        }
        meetingRoomListeners.notifyListeners { listener ->
            listener.onMeetingRoomInitialized(meeting)
        }
        // Null tells initMeeting that init succeeded.
        null
    }

    private fun notifyInitCompleted(onInitCompleted: (() -> Unit)?) {
        // Launched on the controller's scope, so the callback runs on the Default dispatcher; a
        // null callback is skipped.
        scope.launch {
            onInitCompleted?.invoke()
        }
    }

    private fun notifyInitFailed(onInitFailed: ((InitError) -> Unit)?, error: InitError) {
        // Same as for completion: the error reaches the callback from a Default-dispatcher
        // coroutine.
        scope.launch {
            onInitFailed?.invoke(error)
        }
    }

    /** The feature flags for this participant's identity; none is read before init completes. */
    private fun startStats(
        apiClient: DyteApiClient,
        baseUrl: String,
        authToken: String,
        meetingId: String,
    ): FeatureFlagService = FeatureFlagService(identity = "$meetingId@${resolveBaseDomain(baseUrl)}")

    /** The call-stats settings of the domain the meeting runs on. */
    private fun fetchConfig(baseDomain: String): CallStats = CallStats(baseDomain)

    /**
     * Builds the room's controllers once the participant's preset is known: the local participant
     * and its media, and the plugins the room has on.
     */
    private suspend fun setupRoom(
        nodeType: NodeType,
        socketHandler: SocketHandler,
        participantInfo: ParticipantInfo,
        roomPluginsJob: Deferred<MultiplePluginResponse>,
    ) {
        MeetingLogger.info("Controller.setupRoom::$nodeType")
        // Kept so joinMeeting can pass the node type to the media join; until this runs it holds
        // ROOM_NODE.
        this.nodeType = nodeType
        val eventIdProvider = EventIdProvider()
        // The host controller gets only the preset's host permissions, plus the socket, media and
        // room socket controllers it acts through.
        hostController = HostController(
            eventIdProvider,
            participantInfo.presetInfo.permissions.host,
            socketService,
            roomMediaController,
            roomSocketController,
        )
        _selfController = SelfController(
            permissionRequester,
            internalEvents,
            metaController.peerId,
            platformUtilsProvider.mediaUtils,
            participantInfo,
            participantController,
            metaController,
            hostController,
            socketService,
            scope,
            platformUtilsProvider.videoUtils,
            eventHub,
            TraceRecorder(),
        )
        // The media controller is set on the self controller before its early listeners are handed
        // on.
        _selfController.setMediaController(roomMediaController)
        handOnListeners("self", _selfController)
        // The participant controller's self entry is the same object that chat, waitlist and
        // plugins get below.
        participantController.selfParticipant = _selfController.getSelfParticipant()
        // The chat needs the REST base URL, so this !! depends on initialize having set apiClient
        // before calling setupRoom.
        chatSession = ChatPresenterFactory(
            _selfController.getSelfParticipant(),
            participantInfo.presetInfo.permissions.privateChat,
            socketService,
            apiClient!!.baseUrl,
            platformUtilsProvider,
            metaController.roomUuid,
        ).createChat().also { handOnListeners("chat", it.chatController) }
        // Each feature controller takes its preset permissions, then receives any listeners that
        // screens registered for its kind before init.
        pollsController = SocketPollsController(participantInfo.presetInfo.permissions.polls, socketService).also { handOnListeners("polls", it) }
        // The recording controller starts listening on the socket before its early listeners are
        // handed on; only hosts with recording permission may record.
        recordingController = SocketRecordingController(apiClient!!, participantInfo.presetInfo.permissions.host.canRecord(), socketService, scope).also { it.startListening(); handOnListeners("recording", it) }
        // The stage controller both listens on the socket and joins the internal bus for the local
        // participant's join, leave and waitlist events.
        stageController = StageController(scope, socketService, participantController, _selfController, platformUtilsProvider.mediaUtils as MediaUtils, internalEvents, metaController.meetingType, roomMediaController).also { it.startListening(); internalEvents.addListener(it); handOnListeners("stage", it) }
        waitlistController = SocketWaitlistController(_selfController.getSelfParticipant(), scope, participantController, hostController, socketService).also { internalEvents.addListener(it); handOnListeners("waitlist", it) }
        // The self controller joins the internal bus after the stage and waitlist controllers.
        internalEvents.addListener(_selfController)
        // A kick or the end of the meeting for all leaves the room as a leave does: its call stats stop.
        internalEvents.addListener(object : MeetingListener {
            override fun onLeave() = roomMediaController.stopCallStats()
        })
        // await rethrows the plugins request's failure; this is caught, logged and replaced by an
        // empty list, so the room still sets up, only without plugins.
        val roomPlugins = try {
            roomPluginsJob.await().data.plugins
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("Controller.setupRoom::room plugins failed", e)
            emptyList()
        }
        // The room's plugins, loaded when a peer adds them; the host hears of the room join to load those already on.
        val plugins = roomPlugins.map {
            // Every plugin gets a default PluginConfig, its own model built on its base URL, and
            // the preset's plugin permissions.
            RealtimePlugin(
                it.id, it.name, it.description, it.picture, false, it.staggered, it.baseURL, PluginConfig(), platformUtilsProvider,
                PluginModel(it.baseURL), scope, participantInfo.presetInfo.permissions.plugins,
            )
        }
        // The holder joins the internal bus so the plugins controller hears the local room join
        // through it.
        val roomJoins = ListenerHolder().also { internalEvents.addListener(it) }
        // Built last: passing roomParticipants here triggers its lazy build, which reads the
        // participant, host and waitlist controllers, and all of these exist by now.
        pluginsController = RtkPlugins(
            metaController.meetingTitle, metaController.meetingId, metaController.organizationId, PluginsSocketHandler(socketService),
            chatSession.chatController, roomParticipants, _selfController.getSelfParticipant(), scope, roomJoins, eventHub, plugins,
        ).also { handOnListeners("plugins", it) }
    }

    /** Joins the room socket; the outcome reaches onSuccess or onFailure on the main thread. */
    suspend fun joinMeeting(onSuccess: () -> Unit, onFailure: (MeetingError) -> Unit) {
        // Listeners hear that the room is connecting before the admission listeners are set or the
        // join is sent.
        meetingRoomListeners.notifyListeners { it.onMeetingRoomConnecting() }
        // A host may answer as soon as the server holds this participant, so the answer is listened for before the join goes out.
        val held = waitForAdmission(onSuccess, onFailure)
        try {
            // If the join leaves the participant waitlisted, the gate opens and the method returns
            // without joining media or calling onSuccess; the waiting-room answer later rejoins or
            // reports the denial.
            roomSocketController.joinRoom()
            if (_selfController.isWaitlisted()) {
                held(true)
                return
            }
            // Not held: the admission listeners are removed before the media join.
            held(false)
            roomMediaController.join(nodeType)
        } catch (e: Exception) {
            // On any failure the admission listeners are removed too, then listeners and onFailure
            // hear the error, onFailure on the main thread.
            held(false)
            MeetingLogger.errorWithCause("Controller.joinMeeting::failed", e)
            val error = MeetingError.FailureResult(e.message)
            meetingRoomListeners.notifyListeners { it.onMeetingRoomJoinError(error) }
            withContext(Dispatchers.Main) { onFailure(error) }
            return
        }
        // Only after a full join is the participant marked as in the room and polls started and
        // loaded; onSuccess then runs on the main thread.
        _selfController.setRoomJoined(true)
        pollsController.start()
        pollsController.loadPolls()
        meetingRoomListeners.notifyListeners { it.onMeetingRoomJoinCompleted(meeting) }
        withContext(Dispatchers.Main) { onSuccess() }
    }

    /**
     * Held in the waiting room: a host's admission tells the local participant it was let in and
     * joins the room again; a denial tells it it was turned away. The answer is acted on once the
     * returned function hears that the join held it (true), after it heard it waits; false stops listening.
     */
    private fun waitForAdmission(onSuccess: () -> Unit, onFailure: (MeetingError) -> Unit): (Boolean) -> Unit {
        // Gate for the waiting-room answer: an admission or denial that arrives before joinRoom
        // returns waits on held.await until the join reports the hold.
        val main = android.os.Handler(android.os.Looper.getMainLooper())
        val held = CompletableDeferred<Unit>()
        // lateinit lets the admission listener remove the denial listener, which is created after
        // it.
        lateinit var denied: EventListener
        val admitted = object : EventListener {
            override fun onEvent(event: Int, messageId: String?, payload: ByteArray?) {
                // Each listener removes itself and the other, so only the first answer acts.
                socketService.removeListener(event, this)
                socketService.removeListener(SocketEventName.WAITING_ROOM_DENIED.id, denied)
                scope.launch {
                    held.await()
                    main.post { internalEvents.notifyListeners { it.onWaitlistEntryAccepted() } }
                    // Calls joinMeeting again, which sets up fresh admission listeners for that
                    // attempt before joining.
                    joinMeeting(onSuccess, onFailure)
                }
            }
        }
        denied = object : EventListener {
            override fun onEvent(event: Int, messageId: String?, payload: ByteArray?) {
                socketService.removeListener(event, this)
                socketService.removeListener(SocketEventName.WAITING_ROOM_ADMITTED.id, admitted)
                // A denial only notifies the internal bus on the main thread; neither callback is
                // called.
                scope.launch { held.await(); main.post { internalEvents.notifyListeners { it.onWaitlistEntryRejected() } } }
            }
        }
        socketService.addListener(SocketEventName.WAITING_ROOM_ADMITTED.id, admitted)
        socketService.addListener(SocketEventName.WAITING_ROOM_DENIED.id, denied)
        // Completing an already completed deferred has no effect, so the gate opens once; false
        // only removes both listeners.
        return { isHeld ->
            if (isHeld) held.complete(Unit)
            else {
                socketService.removeListener(SocketEventName.WAITING_ROOM_ADMITTED.id, admitted)
                socketService.removeListener(SocketEventName.WAITING_ROOM_DENIED.id, denied)
            }
        }
    }

    /** The kind of media node the room runs on. */
    private var nodeType = NodeType.ROOM_NODE

    /** Leaves the room: the other controllers hear it first, then the media room and the socket close. */
    suspend fun leaveMeeting() {
        // The internal bus hears the leave first, which also stops call stats; then the media, the
        // joined flag, the socket and the meta controller are reset, and the screens are told
        // last.
        internalEvents.notifyListeners { it.onLeave() }
        roomMediaController.leave()
        _selfController.setRoomJoined(false)
        socketService.disconnect()
        metaController.reset()
        meetingRoomListeners.notifyListeners { it.onMeetingRoomLeft() }
    }

    /** Leaves the room if it is still joined, then drops the meeting's state. */
    suspend fun releaseMeeting(onSuccess: () -> Unit, onFailure: (MeetingError) -> Unit) {
        try {
            // The isInitialized checks let a release after a failed or partial init go ahead
            // without throwing; leaveMeeting runs only if the room is still joined.
            if (::_selfController.isInitialized && _selfController.isRoomJoined()) leaveMeeting()
            if (::_metaController.isInitialized) metaController.clear()
        } catch (e: Exception) {
            MeetingLogger.errorWithCause("Controller.releaseMeeting::failed", e)
            // Any failure while leaving or clearing reaches onFailure as an ErrorResult on the
            // main thread, and onSuccess is then skipped.
            withContext(Dispatchers.Main) { onFailure(MeetingError.ErrorResult(e.message)) }
            return
        }
        withContext(Dispatchers.Main) { onSuccess() }
    }
}
