/*
 * Tracks which peers are active in the grid and which activations and deactivations are queued but
 * not yet confirmed. Callers queue changes, computeTransition diffs a desired active set against
 * this state, and markActive or markInactive confirm a change and clear its pending entry.
 */
package app.host

/**
 * Tracks which peers are active in the grid and which activations and
 * deactivations are still pending.
 */
class GridParticipantTracker {
    private val knownIds = mutableSetOf<String>()
    private val activeIds = mutableSetOf<String>()
    private val pendingActivations = mutableSetOf<String>()
    private val pendingDeactivations = mutableSetOf<String>()

    fun queueActivation(peerId: String) {
        pendingActivations.add(peerId)
    }

    fun queueDeactivation(peerId: String) {
        pendingDeactivations.add(peerId)
    }

    fun computeTransition(newActiveIds: Set<String>): GridTransition {
        // Ids already queued are skipped so they are not requested twice: for example, new
        // {a,b,c}, active {a} and pending {b} give {c}.
        val toActivate = newActiveIds - activeIds - pendingActivations
        val toDeactivate = activeIds - newActiveIds - pendingDeactivations
        // State is left unchanged; only the mark methods update it.
        return GridTransition(toActivate, toDeactivate)
    }

    fun reset() {
        knownIds.clear()
        activeIds.clear()
        pendingActivations.clear()
        pendingDeactivations.clear()
    }

    /**
     * Returns a snapshot, so later queueing does not change what the caller holds.
     */
    fun getPendingActivations(): Set<String> = pendingActivations.toSet()

    fun markActive(peerId: String) {
        activeIds.add(peerId)
        pendingActivations.remove(peerId)
    }

    fun markInactive(peerId: String) {
        activeIds.remove(peerId)
        pendingDeactivations.remove(peerId)
    }

    fun setKnownIds(ids: Set<String>) {
        knownIds.clear()
        knownIds.addAll(ids)
    }
}
