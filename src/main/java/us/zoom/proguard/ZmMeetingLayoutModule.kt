/*
 * Holds the process-wide state of one meeting layout. start creates an event bus, the feature
 * container and every page controller, and publishes them through lateinit properties with private
 * setters. Reading any property before start throws UninitializedPropertyAccessException. Calling
 * start again replaces them all with new objects that share a new bus.
 */
package us.zoom.proguard

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import us.zoom.component.businessline.meeting.di.feature.ZmMeetingFeatureDIContainer
import us.zoom.component.businessline.meeting.feature.pip.ZmConfPipAPI
import us.zoom.component.businessline.meeting.layout.common.controller.ZmMeetingAlertPageController
import us.zoom.component.businessline.meeting.layout.common.controller.ZmMeetingControlPageController
import us.zoom.component.businessline.meeting.layout.phone.controller.ZmPhoneRootPageController
import us.zoom.component.businessline.meeting.layout.tablet.controller.ZmTabletLayoutController
import us.zoom.component.businessline.meeting.layout.tablet.controller.ZmTabletRootPageController
import us.zoom.component.businessline.meeting.layout.tablet.page.ZmTabletRightSidePage

/**
 * The running meeting's module: its SDK, the feature containers and the layout's page
 * controllers. A meeting host starts it before it shows a layout.
 */
object ZmMeetingLayoutModule {
    /**
     * Fields are built in declaration order, so alertPageController exists before the two root
     * page controllers that take it. Phone and tablet controllers are all created on every start.
     */
    class Controllers(context: Context, sdk: MeetingSdk, eventBus: MeetingEventBus) {
        val alertPageController = ZmMeetingAlertPageController(context)
        val rootPageController = ZmPhoneRootPageController(context, sdk, eventBus, alertPageController)
        val controlPageController = ZmMeetingControlPageController(context, sdk)
        val tipPageController = MeetingPageController(context, sdk.meetingState)
        val popupPageController = MeetingPopupController(context)
        val tabletLayoutController = ZmTabletLayoutController(context, eventBus)
        val tabletRootPageController = ZmTabletRootPageController(context, sdk, eventBus, alertPageController)
        val rightSidePageController = RouteController(context, ZmTabletRightSidePage.BLANK_ROUTE)
        val blankPageController = BlankPageController(context)
    }

    class Layout(val controllers: Controllers)

    lateinit var sdk: MeetingSdk
        private set
    lateinit var features: ZmMeetingFeatureDIContainer
        private set
    lateinit var layout: Layout
        private set

    /** What the host's picture-in-picture window reads and does in this meeting. */
    lateinit var pip: ConfPipApi
        private set

    /** A tablet's layout has side panels, which the toolbar opens. */
    fun start(context: Context, meetingSdk: MeetingSdk, scope: CoroutineScope = MainScope(), tablet: Boolean = false) {
        // Only the application context is passed on, so the module keeps no reference to the
        // caller's activity.
        val appCtx = context.applicationContext
        // The same bus instance goes to both the feature container and the controllers.
        val eventBus = MeetingEventBus()
        sdk = meetingSdk
        // scope and tablet reach only the feature container. The default MainScope runs its work
        // on the main dispatcher until that scope is cancelled.
        features = ZmMeetingFeatureDIContainer(appCtx, meetingSdk, eventBus, MeetingStatusQuerier(meetingSdk), scope, tablet)
        layout = Layout(Controllers(appCtx, meetingSdk, eventBus))
        pip = ZmConfPipAPI()
    }
}
