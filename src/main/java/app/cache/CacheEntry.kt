package app.cache

/** An entry of EntryCache, which marks it released as it drops it. */
class CacheEntry {
    private var released = false

    fun setReleased(released: Boolean) {
        this.released = released
    }
}
