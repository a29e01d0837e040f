/*
 * Lays out the meeting control overlay: a top bar pinned to the top edge and a toolbar pinned to
 * the bottom. Both are drawn only while the controller's UI state has showPageUI set. The two
 * child pages are built once, in the constructor, from the shared meeting components and stored in
 * the inherited pages map. Each child is prepared when its slot enters composition.
 */
package us.zoom.component.businessline.meeting.layout.common.page

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import us.zoom.component.businessline.meeting.feature.bar.tool.page.ZmToolbarPage
import us.zoom.component.businessline.meeting.feature.bar.top.page.ZmTopbarPage
import us.zoom.component.businessline.meeting.layout.common.controller.ZmMeetingControlPageController
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.MeetingComponents
import us.zoom.proguard.PageHost

class ZmMeetingControlPage(
    private val controller: ZmMeetingControlPageController,
    private val host: PageHost,
    private val parentPage: ZmAbsComposePage?,
) : ZmAbsComposePage(controller, host, parentPage) {
    companion object {
        private const val TAG = "ZmMeetingControlPage"

        /**
         * These keys index the inherited pages map, so the lookups in MainPage must use the same
         * strings.
         */
        private const val TOPBAR_PAGE_KEY = "meeting_control_topbar"
        private const val TOOLBAR_PAGE_KEY = "meeting_control_toolbar"
    }

    /**
     * Each child page gets this page as its parent and shares its host.
     */
    init {
        pages = mapOf(
            TOPBAR_PAGE_KEY to ZmTopbarPage(
                MeetingComponents.components().barComponents().topbar()
                    .getComponent(), host, this,
            ),
            TOOLBAR_PAGE_KEY to ZmToolbarPage(
                MeetingComponents.components().barComponents().toolbar()
                    .getComponent(), host, this,
            )
        )
    }

    @Composable
    override fun MainPage() {
        super.MainPage()

        val uiState = controller.uiStateFlow.collectAsStateWithLifecycle()
        // When showPageUI is false, neither bar is composed at all.
        if (uiState.value.showPageUI) {
            Box(modifier = Modifier.fillMaxSize()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter)
                ) {
                    // remember runs prepare each time this slot enters composition, not on every
                    // recomposition. The safe cast yields null, and nothing is drawn, if the map
                    // lacks the key or holds another type.
                    val topbarPage = remember {
                        (pages?.get(TOPBAR_PAGE_KEY) as? ZmTopbarPage)?.apply { prepare() }
                    }
                    topbarPage?.MainPage()
                }

                Box(
                    modifier = Modifier
                        .wrapContentHeight()
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 10.dp)
                ) {
                    // This uses the same lookup and prepare as the top bar, and the 10 dp bottom
                    // padding lifts the toolbar off the screen edge.
                    val toolbarPage = remember {
                        (pages?.get(TOOLBAR_PAGE_KEY) as? ZmToolbarPage)?.apply { prepare() }
                    }
                    toolbarPage?.MainPage()
                }
            }
        }
    }
}
