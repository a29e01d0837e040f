/*
 * Keeps an in-memory map from item id to thread id for the life of the process. A repeated item id
 * overwrites the earlier thread id, and clear empties the map.
 */
package com.galridex.reader.utility

import java.util.HashMap

object ThreadIdCache {
    private val threadIds = HashMap<String, String>()

    fun putThreadId(itemId: String, threadId: String) {
        threadIds[itemId] = threadId
    }

    fun getThreadId(itemId: String): String? {
        return threadIds[itemId]
    }

    fun clear() {
        threadIds.clear()
    }
}
