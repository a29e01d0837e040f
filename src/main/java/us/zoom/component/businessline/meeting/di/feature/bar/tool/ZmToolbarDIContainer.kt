/*
 * Holds the toolbar page controller for a meeting. It is built from the SDK, event bus, app
 * context and side-panel flag on the first read of toolbarPageController and reused afterward.
 */
package us.zoom.component.businessline.meeting.di.feature.bar.tool

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import us.zoom.component.businessline.meeting.feature.bar.tool.controller.ZmToolbarPageController
import us.zoom.proguard.MeetingEventBus
import us.zoom.proguard.MeetingSdk

class ZmToolbarDIContainer(
    private val appCtx: Context,
    private val sdk: MeetingSdk,
    private val eventBus: MeetingEventBus,
    private val mainScope: CoroutineScope,
    private val sidePanels: Boolean = false,
) {
    /**
     * The side-panel flag is fixed when this container is constructed, so a different value needs
     * a new container.
     */
    val toolbarPageController: ZmToolbarPageController by lazy {
        ZmToolbarPageController(
            sdk = sdk,
            eventBus = eventBus,
            appContext = appCtx,
            sidePanels = sidePanels,
        )
    }


    companion object {
        private const val TAG = "ZmToolbarDIContainer"
    }
}
