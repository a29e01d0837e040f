/*
 * Acts once, on ON_DESTROY: it unregisters itself first, then passes the destroyed owner to
 * onLifecycleChanged. Every other event is ignored.
 */
package us.zoom.zmsg.sessionaction

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Reports back once the observed lifecycle is destroyed. */
abstract class CommunicationOberver : LifecycleEventObserver {
    abstract fun onLifecycleChanged(source: LifecycleOwner)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.lifecycle.removeObserver(this)
            onLifecycleChanged(source)
        }
    }
}
