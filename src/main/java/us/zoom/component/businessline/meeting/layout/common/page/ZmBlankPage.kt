/*
 * Declares a page that adds nothing of its own. It passes its controller, host and optional parent
 * to the base compose page, and its main page only runs the base rendering.
 */
package us.zoom.component.businessline.meeting.layout.common.page

import androidx.compose.runtime.Composable
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.BlankPageController
import us.zoom.proguard.PageHost

class ZmBlankPage(
    private val controller: BlankPageController,
    private val host: PageHost,
    private val parentPage: ZmAbsComposePage?,
) : ZmAbsComposePage(controller, host, parentPage) {

    companion object {
        private const val TAG = "ZmBlankPage"
    }

    @Composable
    override fun MainPage() {
        super.MainPage()
    }
}
