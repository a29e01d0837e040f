/*
 * Keeps the phone's scene pager, the layout-mode menu and the SDK in step, and routes the SDK's
 * name-and-passcode requests to the alert page. Menu events select a pager page, and each change
 * of the selected scene is reported to the SDK as the layout mode. Each request opens a dialog.
 * All three collectors start in onPrepare and run in clearScope.
 */
package us.zoom.component.businessline.meeting.layout.phone.controller

import android.content.Context
import kotlinx.coroutines.launch
import us.zoom.component.businessline.meeting.api.enums.IRootPageLayout
import us.zoom.component.businessline.meeting.business.dialog.RequestNamePwdDialog
import us.zoom.component.businessline.meeting.events.ZmFeatureDisplayEvent
import us.zoom.component.businessline.meeting.layout.common.controller.ZmMeetingAlertPageController
import us.zoom.component.businessline.meeting.layout.phone.page.scene.ZmMeetingScenePage
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController
import us.zoom.proguard.MeetingEventBus
import us.zoom.proguard.MeetingSceneController
import us.zoom.proguard.MeetingSdk

/**
 * Controller of the phone's root page: the scene pager, which follows the layout chosen in the
 * layout-mode menu (speaker is the active-speaker scene) and tells the SDK the layout shown, and the
 * meeting's alerts, such as the SDK's request for a name and passcode.
 */
class ZmPhoneRootPageController(
    override val context: Context?,
    private val sdk: MeetingSdk,
    private val eventBus: MeetingEventBus,
    val alertController: ZmMeetingAlertPageController,
) : ZmAbsComposePageController() {

    /**
     * Scenes run driver, ASL, gallery, so ASL (index 1) is selected before any collector starts.
     */
    val sceneController = MeetingSceneController(
        context,
        listOf(ZmMeetingScenePage.SCENE_DRIVER, ZmMeetingScenePage.SCENE_ASL, ZmMeetingScenePage.SCENE_GALLERY),
    ).apply { selectPage(ZmMeetingScenePage.SCENE_ASL) }

    override fun onPrepare() {
        super.onPrepare()
        // Menu events only move the pager. The SDK learns the new mode from the sceneState
        // collector below, just as it does after a swipe.
        clearScope.launch {
            eventBus.events.collect { event ->
                when (event) {
                    is ZmFeatureDisplayEvent.Speaker -> sceneController.selectPage(ZmMeetingScenePage.SCENE_ASL)
                    is ZmFeatureDisplayEvent.Gallery -> sceneController.selectPage(ZmMeetingScenePage.SCENE_GALLERY)
                }
            }
        }
        clearScope.launch {
            // Reads keys at selectedIndex, so the index must lie within keys. The driver scene,
            // for example, maps to None.
            sceneController.sceneState.collect { state ->
                when (state.keys[state.selectedIndex]) {
                    ZmMeetingScenePage.SCENE_GALLERY -> sdk.setLayoutMode(IRootPageLayout.Gallery)
                    ZmMeetingScenePage.SCENE_ASL -> sdk.setLayoutMode(IRootPageLayout.Speaker)
                    else -> sdk.setLayoutMode(IRootPageLayout.None)
                }
            }
        }
        clearScope.launch {
            sdk.namePasscodeRequests.collect { alertController.showPage(RequestNamePwdDialog(alertController, it)) }
        }
    }
}
