/*
 * Orders peer ids by the priority given at insertion, with a map used only to check membership.
 * The list and the map are changed together.
 */
package app.media2

// Top-level: a priority-ordered list of peer IDs
class PriorityPeerList : Iterable<String> {
    private val entries: MutableList<String> = mutableListOf()
    private val lookup: MutableMap<String, PeerPriority> = mutableMapOf()

    // Returns the peer's position, or -1 when an already known peer keeps its position
    fun insert(peerId: String, priority: Int): Int {
        return if (peerId !in lookup) {
            lookup[peerId] = PeerPriority(peerId, priority)
            // The priority is a one-based target slot clamped to the list bounds. With two
            // entries, priority 1 inserts at index 0, priority 0 also goes to 0, and priority 10
            // goes to 2.
            entries.add((priority - 1).coerceIn(0, entries.size), peerId)
            entries.indexOf(peerId)
        } else {
            // Moving a peer removes it and then inserts it again, so -1 means the new slot equals
            // the old one.
            val previousIndex = entries.indexOf(peerId)
            remove(peerId)
            val newIndex = insert(peerId, priority)
            if (previousIndex != newIndex) newIndex else -1
        }
    }

    fun remove(peerId: String) {
        if (peerId in lookup) {
            val index = entries.indexOf(peerId)
            lookup.remove(peerId)
            entries.removeAt(index)
        }
    }

    fun indexOf(peerId: String): Int = if (peerId in lookup) entries.indexOf(peerId) else -1

    override fun iterator(): Iterator<String> = entries.iterator()

    override fun toString(): String = entries.toString()
}
