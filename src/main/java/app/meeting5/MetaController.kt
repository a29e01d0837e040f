/*
 * Keeps one meeting's metadata and forwards connection and spotlight changes to the RoomClient's
 * event bus. The ids come from the token payload, while the config, title and timestamp are read
 * through to MeetingInfo. attachConnectionStateProviders registers callbacks on the room and
 * socket listeners that wrap each change into MeetingEvent.UpdateReceived or StatusChanged, and
 * reset detaches them again. setSpotlightController starts collecting the controller's active tab
 * and sends TabChanged when the local participant may sync tabs. setParticipantInfo must run
 * before meetingType or getCustomParticipantId are read, and setSessionId before roomUuid is read.
 */
package app.meeting5

import app.meeting.config.InitialisationState
import app.meeting.config.MeetingType
import app.meeting2.MeetingEvent
import app.meeting3.PeerIdGenerator
import app.meeting3.MeetingTokenParser.MeetingParticipant
import app.preset.ParticipantInfo
import app.preset.RtkDesignToken
import connection.ConnectionState
import controller.RoomClient
import room.RoomSocketController
import app.media2.RoomMediaController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import media.spotlight.ActiveTab
import media.spotlight.SpotlightBase
import media.spotlight.TagType
import observability.MeetingLogger

class MetaController (
    authTokenPayload : MeetingParticipant,
    private val meetingInfo : MeetingInfo,
    private val controllerContainer : RoomClient,
    private val peerIdGenerator : PeerIdGenerator,
    private val scope : CoroutineScope
) : MeetingContext {
    private var initialisationState = InitialisationState.NotInitialised
    /**
     * These two references are kept only so that reset can unregister the listeners installed by
     * attachConnectionStateProviders.
     */
    private var mediaConnectionStateProvider : RoomListener? = null
    private var socketConnectionStateProvider : SocketStateListener? = null
    /**
     * This is lateinit, so reading meetingType or getCustomParticipantId before setParticipantInfo
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var participantInfo : ParticipantInfo
    private var spotlightController : SpotlightBase? = null
    /**
     * Holds the collector of the current controller's activeTabState; each setSpotlightController
     * cancels it and replaces it.
     */
    private var spotlightJob : Job? = null

    override lateinit var designToken : RtkDesignToken
    /**
     * Assigned by setSessionId; reading it earlier throws because it is lateinit.
     */
    override lateinit var roomUuid : String
    /**
     * Set from peerIdGenerator.newPeerId() at construction. refreshPeerId() replaces it
     * later.
     */
    override var peerId = peerIdGenerator.newPeerId()
    override val meetingId: String =  authTokenPayload.meetingId
    val organizationId : String = authTokenPayload.orgId
    val participantId = authTokenPayload.participantId
    override val config: MeetingConfig get() {return meetingInfo.config}
    /**
     * A null timestamp in MeetingInfo reads as "", and setting it writes through, so MeetingInfo
     * holds the same value.
     */
    override var timestamp: String get() {return meetingInfo.timestamp ?: ""}
        set(timestamp) { meetingInfo.timestamp = timestamp }
    override var meetingTitle: String get() {return meetingInfo.meetingTitle ?: ""}
        set(title) { meetingInfo.meetingTitle = title }
    /**
     * Recomputed on every read from the preset's view type, so it follows later setParticipantInfo
     * calls.
     */
    override val meetingType: MeetingType get() {return MeetingType.fromViewType(participantInfo.presetInfo.config.viewType) }
    val authToken: String get() {return meetingInfo.authToken }

    fun setParticipantInfo(participantInfo: ParticipantInfo) {
        this.participantInfo = participantInfo
    }

    override fun getCustomParticipantId(): String = participantInfo.customParticipantId

    private var presetName: String? = null

    fun setPresetName(name: String) {
        presetName = name
    }

    fun setSessionId(sessionId: String) {
        roomUuid = sessionId
    }

    private var roomSocketController: RoomSocketController? = null

    fun setRoomSocketController(roomSocketController: RoomSocketController) {
        this.roomSocketController = roomSocketController
    }

    /**
     * The media room's and the room socket's connection changes reach the event bus from here on;
     * the socket's only once setRoomSocketController has run.
     */
    fun bindMedia(mediaController: RoomMediaController, mediaRoom: RoomListener) {
        // The elvis return exits before either provider is attached when no socket controller is
        // set, so neither listener is registered in that case.
        attachConnectionStateProviders(mediaRoom, roomSocketController ?: return)
    }
    /**
     * This is null when no spotlight controller has been set or when its active tab value is null.
     */
    val spotlight: ActiveTab? get() { return spotlightController?.activeTabState?.value }

    fun setSpotlightController(spotlightController: SpotlightBase) {
        this.spotlightController = spotlightController

        if (spotlightController != null) {
            // onStart runs before collection begins. Each call launches another collector in scope
            // that lives until scope is cancelled, and any earlier collector is cancelled.
            spotlightController.onStart()
            spotlightJob?.cancel()
            spotlightJob = spotlightController.activeTabState.onEach { tabUpdate ->
                sendSpotlight(tabUpdate)
            }.launchIn(scope)
        }
    }

    fun setInitialisationState(initialisationState: InitialisationState) {
        this.initialisationState = initialisationState
    }

    fun syncTab(id : String, tabType : TagType){
        MeetingLogger.info("RealtimeKitMeta::syncTab::$id for ${tabType::class.simpleName}")
        // Launched in scope, so the call runs there rather than in the caller; the safe call makes
        // it do nothing without a spotlight controller.
        scope.launch {
            spotlightController?.spotlightActiveTab(id, tabType)
        }
    }

    /**
     * Clears each provider's listener before dropping the reference, so later changes no longer
     * reach the bus; a second call finds both references null and does nothing.
     */
    fun reset() {
        mediaConnectionStateProvider?.setMediaConnectionListener(null)
        socketConnectionStateProvider?.setSocketConnectionListener(null)
        mediaConnectionStateProvider = null
        socketConnectionStateProvider = null
    }

    fun clear() {
    }

    /**
     * Replaces the peer id that was generated at construction and returns the new value, so the
     * caller and peerId agree.
     */
    fun refreshPeerId(): String {
        peerId = peerIdGenerator.newPeerId()
        return peerId
    }

    /**
     * Stores both providers for reset, then installs callbacks that turn each reported change into
     * an event-bus event.
     */
    fun attachConnectionStateProviders(
        mediaConnectionStateProvider: RoomListener,
        socketConnectionStateProvider: SocketStateListener
    ) {
        this.mediaConnectionStateProvider = mediaConnectionStateProvider
        this.socketConnectionStateProvider = socketConnectionStateProvider

        mediaConnectionStateProvider.setMediaConnectionListener { transport, connectionState ->
            sendMediaConnection(transport, connectionState)
        }

        socketConnectionStateProvider.setSocketConnectionListener { status ->
            sendSocketConnection(status)
        }
    }

    private fun sendMediaConnection(
        transport: MediaTransport,
        connectionState: MediaConnectionState.TransportConnectionState
    ) {
        // Flattens the transport's state holder, so a reconnect on the consuming transport in
        // state Connected becomes the update (consuming transport, Connected, true).
        val update = MediaConnectionUpdate(transport, connectionState.state, connectionState.reconnected)
        controllerContainer.eventBus().sendEvent(MeetingEvent.UpdateReceived(update))
    }

    private fun sendSocketConnection(status : ConnectionState) {
        controllerContainer.eventBus().sendEvent(MeetingEvent.StatusChanged(status))
    }

    // Only forwards tab changes when spotlight is permitted for the local participant
    private fun sendSpotlight(activeTab: ActiveTab?) {
        // The permission is read on each emission, so a change in canSyncTabs applies from the
        // next tab update onward.
        if (activeTab == null || !controllerContainer.selfController().permissions().miscellaneous.canSyncTabs) {
            return
        }
        // No event is sent while meeting is null; apply makes the meeting the second argument of
        // TabChanged.
        controllerContainer.meeting?.apply { controllerContainer.eventBus().sendEvent(
            MeetingEvent.TabChanged(activeTab, this)
        ) }
    }
}
