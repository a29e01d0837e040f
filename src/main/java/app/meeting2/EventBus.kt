package app.meeting2

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class EventBus {
	private val listeners: MutableMap<Any?, MutableSet<Any?>> = HashMap()
	private val lock: ReentrantLock = ReentrantLock()

	fun subscribe(id: Any?, listener: Any?) {
		lock.withLock {
			listeners.getOrPut(id) { mutableSetOf() }.add(listener)
		}
	}

	fun clear() {
		lock.withLock {
			listeners.clear()
		}
	}

	fun removeKey(id: Any?) {
		lock.withLock {
			listeners.remove(id)
		}
	}

	fun moveKey(oldId: Any?, newId: Any?) {
		lock.withLock {
			// Moves the set to newId and drops oldId; an absent or empty set leaves newId
			// untouched.
			listeners.remove(oldId)?.let {
				if (it.isNotEmpty()) {
					listeners[newId] = it.toMutableSet()
				}
			}
		}
	}


	fun <L> dispatch(id: Any?, eventBlock: L.() -> Unit) {
		// Copied under the lock and called outside it, so a listener may subscribe or unsubscribe
		// during dispatch without deadlock or concurrent modification.
		val listenersCopy = lock.withLock {
			listeners[id]?.toList()
		}
		listenersCopy?.forEach {
			try {
				@Suppress("UNCHECKED_CAST")
				(it as L).eventBlock()
			} catch (e: Exception) {
				// Failures of single listeners are ignored.
			}
		}
	}

	fun unsubscribe(id: Any?, listener: Any?) {
		lock.withLock {
			listeners[id]?.remove(listener)
		}
	}
}
