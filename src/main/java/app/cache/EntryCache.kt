/*
 * Keeps CacheEntry objects in a map keyed by an Int tag. Every read and write goes through one
 * private lock, so threads see a consistent map.
 */
package app.cache

/**
 * A thread-safe cache of entries keyed by tag.
 */
internal class EntryCache(private val namespace: String) {
    private val lock = Any()
    private val entries = mutableMapOf<Int, CacheEntry>()

    fun put(tag: Int, entry: CacheEntry) {
        synchronized(lock) {
            entries[tag] = entry
        }
    }

    fun clear() {
        synchronized(lock) {
            entries.clear()
        }
    }

    fun containsTag(tag: Int): Boolean = synchronized(lock) {
        entries.containsKey(tag)
    }

    fun values(): List<CacheEntry> {
        return synchronized(lock) {
            // The values are copied while the lock is held, so callers get a snapshot that later
            // changes do not affect.
            entries.values.toList()
        }
    }

    fun release(tag: Int) {
        synchronized(lock) {
            // The entry is marked released before it is removed. An unknown tag skips both steps.
            entries[tag]?.setReleased(true)
            entries.remove(tag)
        }
    }

    fun remove(tag: Int) {
        synchronized(lock) {
            entries.remove(tag)
        }
    }
}
