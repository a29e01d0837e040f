/*
 * Collects top-bar UI events and turns each Close event into a host request to close the page
 * along with its meeting window.
 */
package us.zoom.component.businessline.meeting.feature.bar.top.page

import kotlinx.coroutines.flow.FlowCollector
import us.zoom.proguard.ClosePageRequest
import us.zoom.proguard.TopbarUiEvent

internal class PageCloseCollector(
    private val page: ZmTopbarPage,
) : FlowCollector<TopbarUiEvent> {
    override suspend fun emit(value: TopbarUiEvent) {
        // Any other event type is dropped without effect.
        if (value is TopbarUiEvent.Close) {
            page.host.requestClosePage(
                ClosePageRequest(isCloseMeetingWindow = true)
            )
        }
    }
}
