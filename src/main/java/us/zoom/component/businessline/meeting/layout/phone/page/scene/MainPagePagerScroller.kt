/*
 * Brings the pager to the selected scene: the settled page and the selected index are each mapped
 * to a key of the scene state, and the pager jumps without animation only when those keys differ.
 */
package us.zoom.component.businessline.meeting.layout.phone.page.scene

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import us.zoom.proguard.DebugLog
import us.zoom.proguard.MeetingSceneController

class MainPagePagerScroller(
    private val pagerState: PagerState,
    private val selectedIndex: Int,
    private val sceneState: State<MeetingSceneController.SceneState>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The settled page is used rather than the current one, so a swipe still in motion counts
        // as the page it left; an index out of range gives null.
        val currentPageId = ZmMeetingScenePage.getSceneState(sceneState).keys.getOrNull(pagerState.settledPage)
        val targetPageId = ZmMeetingScenePage.getSceneState(sceneState).keys.getOrNull(selectedIndex)

        // Move the pager only when the selected scene exists and differs from the one shown.
        if (targetPageId != null && currentPageId != targetPageId) {
            DebugLog.log("ZmMeetingScenePage", "start changing page, current=$currentPageId, target=$targetPageId")
            pagerState.scrollToPage(selectedIndex)
        }
    }
}
