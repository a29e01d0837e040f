/*
 * Wraps a copy-on-write list so that every mutating call runs under one reentrant lock, while
 * size, lookups and iteration read the backing list directly without taking the lock. Iterators
 * therefore walk a snapshot taken when they are created. Compound changes such as removeMatching
 * rely on the lock to keep their steps together against other writers.
 */
package app.meeting3

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class ConcurrentList<T> : MutableList<T> {
    private val lock = ReentrantLock()
    private var items: MutableList<T> = CopyOnWriteArrayList()

    override val size: Int
        get() = items.size

    override fun add(element: T): Boolean = lock.withLock { items.add(element) }

    override fun addAll(elements: Collection<T>): Boolean = lock.withLock { items.addAll(elements) }

    override fun addAll(index: Int, elements: Collection<T>): Boolean = lock.withLock { items.addAll(index, elements) }

    override fun add(index: Int, element: T) = lock.withLock { items.add(index, element) }

    override fun clear() = lock.withLock { items.clear() }

    override fun contains(element: T) = items.contains(element)

    override fun containsAll(elements: Collection<T>) = items.containsAll(elements)

    /**
     * Builds the kept elements with filterNot and replaces the contents in place only if something
     * was dropped. For [1, 2, 3] with an even test, filtered is [1, 3], the sizes differ, so the
     * list becomes [1, 3] and true is returned.
     */
    fun removeMatching(predicate: (T) -> Boolean): Boolean = lock.withLock {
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

    override fun removeAt(index: Int): T = lock.withLock { items.removeAt(index) }

    fun getItems() = items

    override fun indexOf(element: T) = items.indexOf(element)

    override fun isEmpty() = items.isEmpty()

    override fun iterator(): MutableIterator<T> = items.iterator()

    override fun lastIndexOf(element: T) = items.lastIndexOf(element)

    override fun listIterator(): MutableListIterator<T> = items.listIterator()

    override fun listIterator(index: Int): MutableListIterator<T> = items.listIterator(index)

    override fun remove(element: T): Boolean = lock.withLock { items.remove(element) }

    override fun removeAll(elements: Collection<T>): Boolean = lock.withLock { items.removeAll(elements.toSet()) }

    override fun retainAll(elements: Collection<T>): Boolean = lock.withLock { items.retainAll(elements.toSet()) }

    override fun set(index: Int, element: T): T = lock.withLock { items.set(index, element) }

    /**
     * Returns an independent copy, so edits to the result never reach this list.
     */
    override fun subList(fromIndex: Int, toIndex: Int): MutableList<T> = items.subList(fromIndex, toIndex).toMutableList()
}
