/*
 * Passes each index it is invoked with to the fragment's updatePinnedCount.
 */
package app.community.fragments

class ScrollIndexCollector(
    private val fragment: MessageFragment
) {

    suspend operator fun invoke(index: Int) {
        fragment.updatePinnedCount(index)
    }

}
