/*
 * Stacks the phone's two child pages in one full-size Box, with the alert page drawn over the
 * scene pager. The children are built once in init, keyed by private route strings, and MainPage
 * draws them by looking the routes up.
 */
package us.zoom.component.businessline.meeting.layout.phone.page

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import us.zoom.component.businessline.meeting.layout.common.page.ZmMeetingAlertPage
import us.zoom.component.businessline.meeting.layout.phone.controller.ZmPhoneRootPageController
import us.zoom.component.businessline.meeting.layout.phone.page.scene.ZmMeetingScenePage
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePage
import us.zoom.proguard.PageHost

/** The phone layout's root page: the scene pager, with the meeting's alerts over it. */
class ZmPhoneRootPage(
    private val controller: ZmPhoneRootPageController,
    private val host: PageHost,
    private val parentPage: ZmAbsComposePage?,
) : ZmAbsComposePage(controller, host, parentPage) {

    companion object {
        private const val SCENE_ROUTE = "scene_route"
        private const val ALERT_ROUTE = "alert_route"
    }

    init {
        // Both children take this page as parent and use the scene and alert controllers held by
        // the root controller.
        pages = mapOf(
            SCENE_ROUTE to ZmMeetingScenePage(controller.sceneController, host, this),
            ALERT_ROUTE to ZmMeetingAlertPage(controller.alertController, host, this),
        )
    }

    @Composable
    override fun MainPage() {
        super.MainPage()
        // Box draws later children on top, so the alert page must stay after the scene page.
        Box(Modifier.fillMaxSize()) {
            pages?.get(SCENE_ROUTE)?.MainPage()
            pages?.get(ALERT_ROUTE)?.MainPage()
        }
    }
}
