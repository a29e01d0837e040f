/*
 * Declares a popup page that draws only what the base compose page draws. It is built from a popup
 * controller, the page host and an optional parent page.
 */
package us.zoom.component.businessline.meeting.layout.common.page

import androidx.compose.runtime.Composable
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.MeetingPopupController
import us.zoom.proguard.PageHost

class ZmMeetingPopupPage(
    private val controller: MeetingPopupController,
    private val host: PageHost,
    private val parentPage: ZmAbsComposePage?,
) : ZmAbsComposePage(controller, host, parentPage) {

    companion object {
        private const val TAG = "ZmMeetingPopupPage"
    }

    @Composable
    override fun MainPage() {
        super.MainPage()
    }
}
