package app.media2

import producer.ProducerId

// Top-level: predicate to check if a ProducerId is not in the given list
internal class PeerFilter(private val excludedIds: List<ProducerId>) : Function1<ProducerId, Boolean> {
    /**
     * True when the id, wrapped as a ProducerId, is not among excludedIds.
     */
    @JvmName("isNotInList")
    fun isNotInList(it: String): Boolean {
        return excludedIds.contains(ProducerId(it)).not()
    }

    override operator fun invoke(producerId: ProducerId): Boolean {
        return this.isNotInList(producerId.value)
    }
}
