package app.meeting3

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class ConcurrentList : MutableList<Any?> {
    private val lock = ReentrantLock()
    private var items: MutableList<Any?> = CopyOnWriteArrayList()

    override val size: Int
        get() = items.size

    override fun add(element: Any?): Boolean = lock.withLock { items.add(element) }

    override fun addAll(elements: Collection<Any?>): Boolean = lock.withLock { items.addAll(elements) }

    override fun addAll(index: Int, elements: Collection<Any?>): Boolean = lock.withLock { items.addAll(index, elements) }

    override fun add(index: Int, element: Any?) = lock.withLock { items.add(index, element) }

    override fun clear() = lock.withLock { items.clear() }

    override fun contains(element: Any?) = items.contains(element)

    override fun containsAll(elements: Collection<Any?>) = items.containsAll(elements)

    fun removeMatching(predicate: (Any?) -> Boolean): Boolean = lock.withLock {
        val len = items.size
        val filtered = items.filterNot(predicate)
        if (filtered.size == len) {
            false
        } else {
            items.clear()
            items.addAll(filtered)
            true
        }
    }

    override fun get(index: Int) = items[index]

    override fun removeAt(index: Int): Any? = lock.withLock { items.removeAt(index) }

    fun getItems() = items

    override fun indexOf(element: Any?) = items.indexOf(element)

    override fun isEmpty() = items.isEmpty()

    override fun iterator(): MutableIterator<Any?> = items.iterator()

    override fun lastIndexOf(element: Any?) = items.lastIndexOf(element)

    override fun listIterator(): MutableListIterator<Any?> = items.listIterator()

    override fun listIterator(index: Int): MutableListIterator<Any?> = items.listIterator(index)

    override fun remove(element: Any?): Boolean = lock.withLock { items.remove(element) }

    override fun removeAll(elements: Collection<Any?>): Boolean = lock.withLock { items.removeAll(elements.toSet()) }

    override fun retainAll(elements: Collection<Any?>): Boolean = lock.withLock { items.retainAll(elements.toSet()) }

    override fun set(index: Int, element: Any?): Any? = lock.withLock { items.set(index, element) }

    override fun subList(fromIndex: Int, toIndex: Int): MutableList<Any?> = items.subList(fromIndex, toIndex).toMutableList()
}
