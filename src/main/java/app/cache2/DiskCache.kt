/*
 * Adapts a DiskLruStore to the Cache interface, keeping two files per entry: metadata at index 0
 * and data at index 1. Every caller key passes through key() before it reaches the store. The
 * store's snapshots and editors are wrapped in the private Snapshot and Editor classes, which
 * expose both files and can turn into one another. A null from the store is passed on as null.
 */
package app.cache2

import je.B_2
import je.h_2
import je.l_2
import sd.H_2

class DiskCache(
    val maxSize: Long,
    val directory: B_2,
    override val fileSystem: l_2,
    scope: H_2
) : Cache {

    companion object {
        private const val VERSION = 1
        private const val ENTRY_METADATA = 0
        private const val ENTRY_DATA = 1
        /**
         * This must equal the number of entry indices above, because it becomes the store's
         * valueCount.
         */
        private const val ENTRY_COUNT = 2
    }

    private val cache = DiskLruStore(
        fileSystem = fileSystem,
        directory = directory,
        scope = scope,
        valueCount = ENTRY_COUNT,
        version = VERSION,
        maxSize = maxSize
    )

    // Hashes the key into the name used by the store.
    private fun key(key: String): String = h_2
        .E
        .d(key)
        .E()
        .n()

    override fun get(key: String): Cache.CacheSnapshot? {
        // get and edit both use the transformed key, so the same caller key reaches the same entry
        // through either one.
        val snapshot = cache[key(key)]
        return if (snapshot != null) Snapshot(snapshot) else null
    }

    override fun edit(key: String): Cache.CacheEditor? {
        val editor = cache.edit(key(key))
        return if (editor != null) Editor(editor) else null
    }

    private class Snapshot(
        private val delegate: DiskLruStore.Snapshot
    ) : Cache.CacheSnapshot {

        override val metadata: B_2
            get() = delegate.file(ENTRY_METADATA)

        override val data: B_2
            get() = delegate.file(ENTRY_DATA)

        /**
         * A null from the store's edit() is returned unchanged. Otherwise the editor is wrapped.
         */
        override fun edit(): Editor? {
            val editor = delegate.edit()
            return if (editor != null) Editor(editor) else null
        }

        /**
         * Closing the snapshot is all this does; nothing is written.
         */
        override fun abort() {
            delegate.close()
        }
    }

    private class Editor(
        private val entry: DiskLruStore.Editor
    ) : Cache.CacheEditor {

        override val metadata: B_2
            get() = entry.file(ENTRY_METADATA)

        override val data: B_2
            get() = entry.file(ENTRY_DATA)

        /**
         * A null from the store editor's snapshot() is passed through as null.
         */
        override fun snapshot(): Snapshot? {
            val snapshot = entry.snapshot()
            return if (snapshot != null) Snapshot(snapshot) else null
        }

        override fun close() {
            entry.close()
        }

    }
}
