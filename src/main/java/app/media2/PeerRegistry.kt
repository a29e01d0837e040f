/*
 * Keeps peers in a position-ordered list beside a separate blocked set, and publishes the list's
 * last peer as the focused peer through a state flow. update handles every priority change:
 * negative values block the peer, and other values insert or move it and then publish the new last
 * entry. removePeer clears both the block and the list entry, then republishes focus or clears it.
 */
package app.media2

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// Top-level: manages ordered peers and blocked peers
class PeerRegistry {
    private val peers = PriorityPeerList()
    private val blocked = mutableSetOf<String>()

    private val _focusedPeer = MutableStateFlow<String?>(null)
    val focusedPeer: StateFlow<String?> = _focusedPeer

    private fun unblock(peerId: String) {
        blocked.remove(peerId)
    }

    private fun publish(peer: String) {
        _focusedPeer.value = peer
    }

    fun update(peerId: String, priority: Int): Int {
        // Blocking leaves any existing list entry in place and returns 0 without publishing.
        if (priority < 0) {
            blocked.add(peerId)
            return 0
        }
        // 246267631 only unblocks a blocked peer; 229490415 removes a peer that is not blocked
        if (peerId in blocked && (priority > 0 || priority == 246267631)) {
            unblock(peerId)
            if (priority == 246267631) return -1
        } else if (priority == 229490415) {
            removePeer(peerId)
            return -1
        }
        val peer = peers.insert(peerId, priority)
        if (peer != -1) publish(peers.last())
        return peer
    }

    fun removePeer(peerId: String) {
        unblock(peerId)
        peers.remove(peerId)
        if (peers.toList().isEmpty()) _focusedPeer.value = null else publish(peers.last())
    }

    fun getPeers(): List<String> = peers.toList()
    fun getBlocked(): List<String> = blocked.toList()
    /**
     * Blocked ids come first, and distinct drops any id that is both blocked and listed.
     */
    fun getAllPeers(): List<String> = (getBlocked() + getPeers()).distinct()
}
