/*
 * Keeps a ShareSourceList snapshot of the share engine's running sources and decides which share
 * to display. The engine observer rebuilds the list on each change and tells the listeners.
 * Status-change intents set the required share, and select and refresh read it back, each
 * returning a flow of one value. The list stays empty until initialize runs, and release
 * unregisters the observer.
 */
package us.zoom.meeting.sharesource.usecase

import androidx.fragment.app.FragmentActivity
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import us.zoom.proguard.DebugLog
import us.zoom.proguard.DisplayShareSubscriptionInfo
import us.zoom.proguard.RefreshDisplayShareSourceIntent
import us.zoom.proguard.ShareSourceControlIntent
import us.zoom.proguard.ShareSourceList
import us.zoom.proguard.ShareSourceListener
import us.zoom.proguard.ShareSourceStateListener
import us.zoom.proguard.ShareSourceStatusChangedIntent
import us.zoom.proguard.ShareSubscriptionInfo
import us.zoom.share.base.ShareComponent

/**
 * The shares running in the meeting, from the share engine, and which one to show: the one
 * required (picked by the viewer, or the newest once the required one has ended), else the one
 * shown if it still runs, else the newest.
 */
class ShareSourceUseCase : ShareSourceStateListener {
    companion object {
        private const val TAG = "ShareSourceUseCase"
    }

    private val listeners = CopyOnWriteArrayList<ShareSourceListener>()
    /**
     * This list is empty until initialize loads the engine's current sources.
     */
    private var list = ShareSourceList(emptyList())
    /**
     * The share that takes precedence when choosing what to show. Only
     * handleShareSourceStatusChanged sets it, and it can still point at a share that has ended.
     */
    private var required: DisplayShareSubscriptionInfo? = null

    private val observer = object : ShareComponent.Observer {
        override fun onSourcesChanged(sources: List<ShareComponent.Source>) {
            // Each engine source becomes a normal share keyed by conference instance type and
            // source id. The engine's order is kept, so the last entry counts as the newest.
            list = ShareSourceList(sources.map {
                DisplayShareSubscriptionInfo(ShareSubscriptionInfo.NormalShare(it.confInstanceType, it.shareSourceId), it.userName)
            })
            listeners.forEach { it.onShareSourceListChanged(list) }
            // When nothing is required or the required share is gone, listeners get the newest
            // source, or null for an empty list. Example: required is B and the sources go from
            // [A, B] to [A], so listeners get A.
            if (required == null || required !in list.sources) {
                val newest = list.sources.lastOrNull()
                listeners.forEach { it.onShareSourceRequiredAutoChanged(newest) }
            }
        }
    }

    override fun addListener(listener: ShareSourceListener) {
        listeners.addIfAbsent(listener)
    }

    override fun removeListener(listener: ShareSourceListener) {
        listeners.remove(listener)
    }

    fun initialize() {
        ShareComponent.addObserver(observer)
        // Sends the current sources through the change path, so listeners that are already added
        // hear the first list and the first automatic pick at once.
        observer.onSourcesChanged(ShareComponent.sources())
    }

    fun attachToActivity(owner: FragmentActivity) {
        DebugLog.d(TAG, "attachToActivity: ${owner.javaClass.simpleName}")
    }

    fun handleShareSourceStatusChanged(current: DisplayShareSubscriptionInfo?, intent: ShareSourceStatusChangedIntent) {
        // Other intents leave required as it is.
        if (intent is ShareSourceStatusChangedIntent.StatusChanged) required = intent.required
        DebugLog.d(TAG, "required: $required, shown: $current")
    }

    /** The viewer's pick becomes the required share, if it still runs. */
    fun handleShareSourceControl(intent: ShareSourceControlIntent): Flow<DisplayShareSubscriptionInfo?> = when (intent) {
        is ShareSourceControlIntent.Select -> flowOf(if (intent.info in list.sources) intent.info else required)
    }

    fun refreshDisplayShareSource(
        current: DisplayShareSubscriptionInfo?,
        intent: RefreshDisplayShareSourceIntent,
    ): Flow<DisplayShareSubscriptionInfo?> {
        DebugLog.d(TAG, "refresh on $intent")
        // Example: required C has ended, current A runs, and the sources are [A, B], so A is
        // shown. If A has ended too, B is shown, and an empty list gives null.
        val shown = required?.takeIf { it in list.sources }
            ?: current?.takeIf { it in list.sources }
            ?: list.sources.lastOrNull()
        return flowOf(shown)
    }

    fun release() {
        ShareComponent.removeObserver(observer)
        listeners.clear()
    }
}
