/*
 * Shows a meeting status tip pinned to the top of a full-screen page, driven by the controller's
 * tip flow. MainPage first draws the base page content, then collects the flow into Compose state
 * so that each new value recomposes the box. The tip is shown only while the current value yields
 * a message id; a null id leaves the page empty.
 */
package us.zoom.component.businessline.meeting.layout.common.page

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import us.zoom.component.businessline.meeting.layout.common.ui.MeetingStatusTip
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.MeetingPageController
import us.zoom.proguard.PageHost

class ZmMeetingTipPage(
    private val controller: MeetingPageController,
    private val host: PageHost,
    private val composePage: ZmAbsComposePage?
) : ZmAbsComposePage(controller, host, composePage) {

    companion object {
        private const val TAG = "ZmMeetingTipPage"
    }

    @Composable
    override fun MainPage() {
        super.MainPage()
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED,
            // so the tip updates only while the page is visible.
            val showMeetingInfoState by controller.meetingTipFlow().collectAsStateWithLifecycle()
            showMeetingInfoState.messageId()?.let {
                MeetingStatusTip(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.TopCenter),
                    messageId = it.toInt()
                )
            }
        }
    }
}
