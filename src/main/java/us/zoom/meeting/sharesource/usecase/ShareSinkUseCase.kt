/*
 * Relays the share engine's receive and resize callbacks to every registered ShareSinkListener
 * through one shared observer. Adding a listener also registers the observer, and release
 * unregisters it and drops all listeners.
 */
package us.zoom.meeting.sharesource.usecase

import java.util.concurrent.CopyOnWriteArrayList
import us.zoom.proguard.ShareSinkListener
import us.zoom.share.base.ShareComponent

/** Hands the share engine's sink events (first frame received, content resized) to its listeners. */
class ShareSinkUseCase {
    /**
     * A copy-on-write list lets callbacks iterate while listeners are added or cleared, without a
     * concurrent modification error.
     */
    private val listeners = CopyOnWriteArrayList<ShareSinkListener>()

    private val observer = object : ShareComponent.Observer {
        override fun onStartReceiving(confInstanceType: Int, shareSourceId: Long) =
            listeners.forEach { it.onNormalShareStartReceiving(confInstanceType, shareSourceId) }

        override fun onContentSizeChanged(confInstanceType: Int, shareSourceId: Long) =
            listeners.forEach { it.onNormalShareContentSizeChanged(confInstanceType, shareSourceId) }
    }

    fun addListener(listener: ShareSinkListener) {
        // addIfAbsent stops a listener from being called twice, but the observer is passed to
        // ShareComponent again on every call.
        listeners.addIfAbsent(listener)
        ShareComponent.addObserver(observer)
    }

    fun release() {
        ShareComponent.removeObserver(observer)
        listeners.clear()
    }
}
