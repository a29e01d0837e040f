package app.host

import app.meeting2.BaseController
import app.participant.Participant
import app.participant.ParticipantFlags
import app.participant2.LocalParticipant
import app.stage.StageStatus
import socket.SocketPeer
import socket.payload.inbound.WebSocketConsumerPausedModel
import socket.payload.inbound.WebSocketConsumerResumedModel
import socket.payload.inbound.WebSocketMeetingPeerUser
import socket.payload.inbound.WebSocketPeerMuteModel

/**
 * The room's participant registry: who has joined, who is on the grid (the current page), who
 * shares a screen, who is pinned and who speaks. Its listeners are the participant event
 * listeners of the meeting.
 */
class ParticipantController : BaseController<ParticipantEventListener>(), GridController {
    lateinit var selfParticipant: LocalParticipant

    val selfParticipantOrNull: LocalParticipant?
        get() = if (::selfParticipant.isInitialized) selfParticipant else null

    private val joined = LinkedHashMap<String, RoomHostSession>()
    private val active = LinkedHashSet<String>()

    val joinedParticipants: List<RoomHostSession> get() = joined.values.toList()

    /** The participants of the current grid page, in priority order. */
    val gridParticipants: List<RoomHostSession> get() = active.mapNotNull { joined[it] }

    val screenSharingPeers: List<RoomHostSession> get() = joined.values.filter { it.isScreenShareEnabled() }

    var pinnedParticipant: RoomHostSession? = null

    var activeSpeakerId: String? = null

    // The screens' participant listeners change views and LiveData, so they hear participant events
    // on the main thread; the room's broadcasts arrive on other threads.
    override fun notifyListeners(event: (ParticipantEventListener) -> Unit) {
        val main = android.os.Looper.getMainLooper()
        if (android.os.Looper.myLooper() == main) super.notifyListeners(event)
        else android.os.Handler(main).post { super.notifyListeners(event) }
    }

    /** Grid paging and stage settings of the room. */
    val pageState = PageState()

    class PageState {
        internal var stageEnabled = false
        internal var waitlistEnabled = false
        internal var limit = 0
        internal var active = 0
        internal var page = 0

        fun isStageEnabled() = stageEnabled
        fun isWaitlistEnabled() = waitlistEnabled
        fun stageLimit() = limit
        fun activeCount() = active
    }

    /** Sets how many participants the stage (and so the grid page) holds; 0 leaves it unlimited. */
    fun setPage(limit: Int) {
        pageState.limit = limit
        updateActiveParticipantsWithPriorities((active.toList() + joined.keys.filter { !active.contains(it) }).map { PeerWithPriority(it, 0) }, true)
    }

    override suspend fun refreshGridParticipants(updateUI: Boolean) {
        pageState.active = active.size
        if (updateUI) {
            val grid = gridParticipants
            notifyListeners { it.onActiveParticipantsChanged(grid) }
        }
    }

    /**
     * Keeps the highest-priority peers that fit the page limit. Without isForceRemove, peers
     * already on the grid stay even when others outrank them.
     */
    override fun updateActiveParticipantsWithPriorities(allPeers: List<PeerWithPriority>, isForceRemove: Boolean) {
        val ranked = allPeers.filter { joined.containsKey(it.peerId) }.sortedByDescending { it.priority }.map { it.peerId }
        val kept = if (isForceRemove) emptyList() else active.filter { id -> ranked.contains(id) }
        val next = LinkedHashSet(kept)
        for (id in ranked) {
            if (pageState.limit > 0 && next.size >= pageState.limit) break
            next.add(id)
        }
        active.clear()
        active.addAll(next)
        pageState.active = active.size
    }

    /** The grid page shown, 0 being the first. */
    fun getPage(): Int = pageState.page

    /** Tells the listeners that peers changed, with the grid as it stands. */
    fun notifyPeersChanged() {
        val grid = gridParticipants
        notifyListeners { it.onActiveParticipantsChanged(grid) }
    }

    /** Sets a joined peer's stage status; null when the peer is unknown. */
    fun updatePeerStage(peerId: String, stageStatus: StageStatus): GridController.UpdatePeerStageStatusResult? {
        val peer = joined[peerId] ?: return null
        val oldStatus = peer.stageStatus
        peer.stageStatus = stageStatus
        return GridController.UpdatePeerStageStatusResult(oldStatus, peer)
    }

    /** Runs [event] on the update listeners of the participant with [id] (self included); an unknown id is ignored. */
    fun updateParticipant(id: String, event: (ParticipantListener) -> Unit) {
        val participant: Participant? = if (selfParticipantOrNull?.id == id) selfParticipant else joined[id]
        participant?.notifyUpdateListeners(event)
    }

    /** Tells the participant's own listeners that its camera went on or off. */
    fun notifyParticipantChanged(participant: Participant) {
        updateParticipant(participant.id) { it.onParticipantMuteChanged(participant, participant.isVideoEnabled()) }
    }

    /** Tells the participant's own listeners that its microphone went on or off. */
    fun notifyAudioChanged(participant: Participant) {
        updateParticipant(participant.id) { it.onParticipantHandRaiseChanged(participant, participant.isAudioEnabled()) }
    }

    /**
     * Adds the peers that were in the room before this client joined. Self and ids already known are
     * skipped; each new peer carries self's host permissions, as waitlisted peers do.
     */
    fun addExistingPeers(peers: List<SocketPeer>) {
        val self = selfParticipant
        val added = peers.filter { it.id != self.id && !joined.containsKey(it.id) }.map { peer ->
            RoomHostSession(
                peer.id, peer.userId, peer.name, peer.customId, false, null, ParticipantFlags(false, false, false),
                peer.preset_name, self.permissions.host, this, self.host
            )
        }
        added.forEach { joined[it.id] = it }
        added.forEach { if (pageState.limit == 0 || active.size < pageState.limit) active.add(it.id) }
        added.forEach { peer -> notifyListeners { it.onParticipantAdded(peer) } }
    }

    /** A peer joined the media room after this client: it joins the participants and, while the page has room, the grid. */
    fun onPeerJoined(peer: WebSocketMeetingPeerUser) {
        val self = selfParticipant
        val session = WebSocketMeetingPeerUser.toMeetingParticipant(peer, self, this, self.host) ?: return
        if (joined.containsKey(session.id)) return
        joined[session.id] = session
        if (pageState.limit == 0 || active.size < pageState.limit) active.add(session.id)
        notifyListeners { it.onParticipantAdded(session) }
        notifyPeersChanged()
    }

    /** A peer left the room: it leaves the participants and the grid. */
    fun onPeerLeft(peerId: String) {
        val session = joined.remove(peerId) ?: return
        active.remove(peerId)
        session.isJoined = false
        notifyListeners { it.onParticipantRemoved(session) }
        notifyPeersChanged()
    }

    /** A peer's camera is received again, or paused. */
    fun onConsumerResumed(model: WebSocketConsumerResumedModel) = joined[model.id]?.let { peerChanged(it) }

    fun onConsumerPaused(model: WebSocketConsumerPausedModel) = joined[model.id]?.let { peerChanged(it) }

    /** A peer's mic is received again, or muted. */
    fun onPeerUnmuted(model: WebSocketPeerMuteModel) = joined[model.peerId]?.let { notifyAudioChanged(it) }

    fun onPeerMuted(model: WebSocketPeerMuteModel) = joined[model.peerId]?.let { notifyAudioChanged(it) }

    /** A host pinned the peer with [peerId] for the room; an empty or unknown id unpins. */
    fun onPeerPinned(peerId: String) {
        val unpinned = pinnedParticipant
        pinnedParticipant = joined[peerId]
        unpinned?.let { peer -> updateParticipant(peer.id) { it.onParticipantUnpinned(peer) } }
        pinnedParticipant?.let { peer -> updateParticipant(peer.id) { it.onParticipantPinned(peer) } }
        notifyPeersChanged()
    }

    /** A peer started or stopped sharing its screen. */
    fun onScreenShareUpdated(session: RoomHostSession) = peerChanged(session)

    private fun peerChanged(session: RoomHostSession) {
        notifyParticipantChanged(session)
        notifyListeners { it.onParticipantUpdated(session) }
    }
}
