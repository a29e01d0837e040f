/*
 * Renders one pager slot by looking up the scene name at the slot's index and the child page
 * registered under that name. It then composes that page's main content and marks every slot other
 * than the current page as preloaded.
 */
package us.zoom.component.businessline.meeting.layout.phone.page.scene

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.CompositionLocalProvider
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage

class ScenePagerItem(
    private val pagerState: PagerState,
    private val page: ZmMeetingScenePage,
    private val updatedScenes: State<List<String>>,
) {
    @Composable
    operator fun invoke(pagerScope: PagerScope, pageIndex: Int) {
        val currentPageIndex = pagerState.currentPage
        // Pages other than the current one are rendered as preloaded.
        CompositionLocalProvider(
            ZmAbsComposePage.LocalIsPreloadPage provides (pageIndex != currentPageIndex),
        ) {
            val sceneId = updatedScenes.value[pageIndex]
            // A scene with no registered page leaves the slot empty instead of failing.
            val childPage = ZmMeetingScenePage.getPages(page)?.get(sceneId)
            childPage?.MainPage()
        }
    }
}
