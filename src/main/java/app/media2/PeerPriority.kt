/*
 * Value object pairing a peer id with a priority, where equality and hashing both use the two
 * fields together, so equal objects hash alike.
 */
package app.media2

// Top-level: holds a peer's id and priority
class PeerPriority(private val peerId: String, private val priority: Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeerPriority) return false
        if (peerId != other.peerId) return false
        if (priority != other.priority) return false
        return true
    }

    override fun hashCode(): Int {
        // The hash is 31 times the peer id's hash plus the priority, so a change to the priority
        // alone changes the hash.
        var result = peerId.hashCode()
        result = 31 * result + priority
        return result
    }

    override fun toString(): String {
        return "PeerPriorityObject(peerId=$peerId, priority=$priority)"
    }
}
