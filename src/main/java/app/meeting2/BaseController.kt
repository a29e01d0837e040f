package app.meeting2

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Base of the meeting's feature controllers: holds one kind of listener and notifies each of them,
 * in the order they were added. A listener is held once however often it is added.
 */
open class BaseController<T> {
    protected val listeners = CopyOnWriteArrayList<T>()

    fun addListener(listener: T) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: T) {
        listeners.remove(listener)
    }

    open fun notifyListeners(event: (T) -> Unit) {
        listeners.forEach(event)
    }

    /** Hands the listeners held here on to [other], which holds them from now on. */
    fun handListenersTo(other: BaseController<T>) {
        listeners.forEach(other::addListener)
        listeners.clear()
    }
}
