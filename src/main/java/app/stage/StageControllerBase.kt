package app.stage

import app.host.RoomHostSession
import app.meeting2.BaseController
import app.meeting2.MeetingListener
import app.participant2.LocalParticipant
import app.preset.SelfPermissions
import kotlinx.coroutines.CoroutineScope

/**
 * Stage state is read live from the local participant on every access and never cached here.
 */
internal abstract class StageControllerBase(
    private val self: LocalParticipant,
    protected val scope: CoroutineScope,
) : BaseController<StageListener>(), StageController2, MeetingListener {
    abstract val accessRequests: List<RoomHostSession>

    /**
     * Re-read on each call, so permission changes take effect on the next stage action.
     */
    val selfPermissions: SelfPermissions get() = self.permissions

    val stageStatus get() = self.stageStatus

    fun requestStageRefresh() = refresh()

    // The screens' stage listeners change views and LiveData, so they hear stage events on the main thread.
    override fun notifyListeners(event: (StageListener) -> Unit) {
        android.os.Handler(android.os.Looper.getMainLooper()).post { super.notifyListeners(event) }
    }
}
