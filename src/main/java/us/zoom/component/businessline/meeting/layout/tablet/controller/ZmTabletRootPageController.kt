package us.zoom.component.businessline.meeting.layout.tablet.controller

import android.content.Context
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import us.zoom.component.businessline.meeting.api.enums.IRootPageLayout
import us.zoom.component.businessline.meeting.business.dialog.RequestNamePwdDialog
import us.zoom.component.businessline.meeting.events.ZmFeatureDisplayEvent
import us.zoom.component.businessline.meeting.layout.common.controller.ZmMeetingAlertPageController
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController
import us.zoom.proguard.MeetingEventBus
import us.zoom.proguard.MeetingSdk

/**
 * Controller of the tablet's root page: the scene follows the layout chosen in the layout-mode
 * menu (the SDK keeps it), and the meeting's alerts, such as the request for a name and passcode.
 */
class ZmTabletRootPageController(
    override val context: Context?,
    private val sdk: MeetingSdk,
    private val eventBus: MeetingEventBus,
    val alertController: ZmMeetingAlertPageController,
) : ZmAbsComposePageController() {

    val layoutMode: StateFlow<IRootPageLayout> = sdk.layoutMode

    override fun onPrepare() {
        super.onPrepare()
        clearScope.launch {
            eventBus.events.collect { event ->
                when (event) {
                    is ZmFeatureDisplayEvent.Speaker -> sdk.setLayoutMode(IRootPageLayout.Speaker)
                    is ZmFeatureDisplayEvent.Gallery -> sdk.setLayoutMode(IRootPageLayout.Gallery)
                }
            }
        }
        clearScope.launch {
            sdk.namePasscodeRequests.collect { alertController.showPage(RequestNamePwdDialog(alertController, it)) }
        }
    }
}
