package app.participant

import app.host.ParticipantController
import app.host.ParticipantListener
import app.preset.SelfHostPermissions
import app.realtime.host.HostController
import app.stage.StageStatus
import com.mireto.realtimekit.platform.VideoView
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import media.LocalTrack

/**
 * A peer in the meeting room. videoTrack holds the peer's camera track and screenShareTrack its screen-share
 * track; VideoView renders from them.
 */
open class Participant(
    id: String,
    val userId: String,
    name: String,
    val customId: String?,
    val isLocal: Boolean,
    val picture: String?,
    val flags: ParticipantFlags,
    val presetName: String,
    protected val selfHostPermissions: SelfHostPermissions,
    protected val participantController: ParticipantController,
    protected val hostController: HostController
) {
    open val id: String = id

    open var name: String = name

    /** Camera track of this participant, null while the camera is off. */
    var videoTrack: LocalTrack? = null

    /** Screen-share track of this participant, null while nothing is shared. */
    var screenShareTrack: LocalTrack? = null

    var videoView: VideoView? = null

    /** The view that shows this participant's camera (the tiles read it under this name), made once by the meeting's video views. */
    val screenShareView: VideoView? get() = hostController.participantView(this)

    open var stageStatus: StageStatus = StageStatus.OFF_STAGE

    /** Whether the room socket marks this participant as a host of the meeting. */
    var isHost: Boolean = false

    /** True while the participant is in the room (set by the participant registry). */
    var isJoined: Boolean = true

    protected val coroutineScope = MainScope()

    open fun isAudioEnabled(): Boolean = false

    open fun isVideoEnabled(): Boolean = videoTrack != null

    open fun isScreenShareEnabled(): Boolean = screenShareTrack != null

    open fun isPinned(): Boolean = participantController.pinnedParticipant?.id == id

    /** Pins this participant for the whole room (a host's action); the room's pin broadcast updates [isPinned]. */
    fun pin() {
        coroutineScope.launch { hostController.pinPeer(id) }
    }

    /** Unpins the room's pinned participant (a host's action). */
    fun unpin() {
        coroutineScope.launch { hostController.unpinPeer() }
    }

    /** Listeners of this participant's own updates (mute, hand raise, pin, removal). */
    protected val updateListeners = CopyOnWriteArrayList<ParticipantListener>()

    fun addUpdateListener(listener: ParticipantListener) {
        updateListeners.addIfAbsent(listener)
    }

    fun removeUpdateListener(listener: ParticipantListener) {
        updateListeners.remove(listener)
    }

    // The tiles change their views as they hear these, so they hear them on the main thread; the room's media arrives on other threads.
    fun notifyUpdateListeners(event: (ParticipantListener) -> Unit) {
        val main = android.os.Looper.getMainLooper()
        if (android.os.Looper.myLooper() == main) updateListeners.forEach(event)
        else android.os.Handler(main).post { updateListeners.forEach(event) }
    }

    override fun toString(): String = "Participant(id=$id, name=$name)"
}
