/*
 * Keeps the scene selection in step with swipes by turning the pager's current page into a flow.
 */
package us.zoom.component.businessline.meeting.layout.phone.page.scene

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope

class PageSelectionSync(
    private val pagerState: PagerState,
    private val updatedScenes: State<List<String>>,
    private val page: ZmMeetingScenePage,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Each distinct page value reaches the collector, and the collection runs until its
        // coroutine is cancelled.
        snapshotFlow(CurrentPageSnapshot(pagerState)).collect(PageSelectionCollector(updatedScenes, page))
    }
}
