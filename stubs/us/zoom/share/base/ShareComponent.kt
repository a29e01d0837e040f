// Stand-in for the native share engine of the meeting core (not rebuilt): the screens shared in
// the meeting, each by conference instance and source id, their content sizes, and the sink's
// events when a share's first frame is received or its content is resized.
package us.zoom.share.base

import java.util.concurrent.CopyOnWriteArrayList

object ShareComponent {
    /** One share in the meeting: who shares, and the size of what is shared. */
    data class Source(val confInstanceType: Int, val shareSourceId: Long, val userName: String, val width: Long, val height: Long)

    /** What the engine tells its observers; each overrides what it needs. */
    interface Observer {
        fun onSourcesChanged(sources: List<Source>) {}
        fun onStartReceiving(confInstanceType: Int, shareSourceId: Long) {}
        fun onContentSizeChanged(confInstanceType: Int, shareSourceId: Long) {}
    }

    /** Reads what the user may see of a share, such as its content size. */
    class SharePrivilege internal constructor() {
        /** The share's width and height; (0, 0) for a share that isn't running. */
        fun getShareContentSize(confInstanceType: Int, shareSourceId: Long): Pair<Long, Long> =
            find(confInstanceType, shareSourceId)?.let { it.width to it.height } ?: (0L to 0L)
    }

    private val sources = CopyOnWriteArrayList<Source>()
    private val observers = CopyOnWriteArrayList<Observer>()
    private val privilege = SharePrivilege()

    fun getShareSourcePrivilege(): SharePrivilege = privilege

    fun sources(): List<Source> = sources.toList()

    fun addObserver(observer: Observer) {
        observers.addIfAbsent(observer)
    }

    fun removeObserver(observer: Observer) {
        observers.remove(observer)
    }

    private fun find(type: Int, id: Long) = sources.firstOrNull { it.confInstanceType == type && it.shareSourceId == id }

    /** A participant starts sharing; a share already running is left as it is. */
    fun startShare(type: Int, id: Long, userName: String, width: Long, height: Long) {
        if (find(type, id) != null) return
        sources += Source(type, id, userName, width, height)
        observers.forEach { it.onSourcesChanged(sources()) }
    }

    fun stopShare(type: Int, id: Long) {
        if (sources.removeIf { it.confInstanceType == type && it.shareSourceId == id }) {
            observers.forEach { it.onSourcesChanged(sources()) }
        }
    }

    /** The sink has the share's first frame. */
    fun receive(type: Int, id: Long) {
        if (find(type, id) != null) observers.forEach { it.onStartReceiving(type, id) }
    }

    /** The shared content changes size. */
    fun resize(type: Int, id: Long, width: Long, height: Long) {
        val source = find(type, id) ?: return
        sources[sources.indexOf(source)] = source.copy(width = width, height = height)
        observers.forEach { it.onContentSizeChanged(type, id) }
    }

    /** The meeting is left: every share ends and no one observes any more. */
    fun leave() {
        sources.clear()
        observers.clear()
    }
}
