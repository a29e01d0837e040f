/*
 * Renders the floating top bar from the controller's UI state and sends title taps back to the
 * controller. While the page is composed, it also feeds the controller's UI events into a
 * PageCloseCollector, which uses the host kept here to close the page on a Close event.
 */
package us.zoom.component.businessline.meeting.feature.bar.top.page

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import us.zoom.component.businessline.meeting.feature.bar.top.controller.ZmTopbarPageController
import us.zoom.component.businessline.meeting.feature.bar.top.ui.FloatingTopBar
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.PageHost

class ZmTopbarPage(
    private val controller: ZmTopbarPageController,
    internal val host: PageHost,
    private val composePage: ZmAbsComposePage?,
) : ZmAbsComposePage(controller, host, composePage) {

    companion object {
        private const val TAG = "ZmTopbarPage"
    }

    @Composable
    override fun MainPage() {
        super.MainPage()

        // Collection pauses while the lifecycle is below started, and each new state value
        // recomposes the bar with all of its fields.
        val state = controller.uiState.collectAsStateWithLifecycle()

        FloatingTopBar(
            modifier = Modifier.fillMaxWidth(),
            titleId = state.value.titleId,
            titleIconId = state.value.titleIconId,
            onClickTitle = {
                controller.onTitleTap()
            },
            itemsStart = state.value.itemsStart,
            itemsEnd = state.value.itemsEnd
        )
        // Listens for page events for as long as the page is shown.
        LaunchedEffect(true) {
            controller.uiEvents.collect(PageCloseCollector(this@ZmTopbarPage))
        }
    }

}
