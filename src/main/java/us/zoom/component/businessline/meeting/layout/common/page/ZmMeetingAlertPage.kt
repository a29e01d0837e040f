/*
 * Shows the controller's current alert component and closes the host page once the alert is
 * dismissed. It ties the controller's state flow and event flow to this page's composition.
 */
package us.zoom.component.businessline.meeting.layout.common.page

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import us.zoom.component.businessline.meeting.layout.common.controller.ZmMeetingAlertPageController
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.PageHost

class ZmMeetingAlertPage(
    private val controller: ZmMeetingAlertPageController,
    private val host: PageHost,
    private val parentPage: ZmAbsComposePage?,
) : ZmAbsComposePage(controller, host, parentPage) {

    companion object {
        private const val TAG = "ZmMeetingAlertPage"
    }

    @Composable
    override fun MainPage() {
        super.MainPage()

        val alertState = controller.alertFlow.collectAsStateWithLifecycle()
        // When no alert component is set, nothing is drawn beyond the base page.
        alertState.value.alertComponent?.MainPage()

        // The constant key starts collection once when the page enters composition and cancels it
        // when the page leaves.
        LaunchedEffect(true) {
            controller.alertEventFlow.collect(AlertEventCollector(pageHost = host))
        }
    }
}
