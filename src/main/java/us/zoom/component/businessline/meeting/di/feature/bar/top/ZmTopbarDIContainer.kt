/*
 * Holds the topbar page controller for a meeting. It is built on first read from the SDK, event
 * bus, status querier and app context, and the same instance is returned on every later read.
 */
package us.zoom.component.businessline.meeting.di.feature.bar.top

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import us.zoom.component.businessline.meeting.feature.bar.top.controller.ZmTopbarPageController
import us.zoom.proguard.MeetingEventBus
import us.zoom.proguard.MeetingSdk
import us.zoom.proguard.MeetingStatusQuerier

class ZmTopbarDIContainer(
    private val appCtx: Context,
    private val sdk: MeetingSdk,
    private val eventBus: MeetingEventBus,
    private val statusQuerier: MeetingStatusQuerier,
    private val mainScope: CoroutineScope,
) {

    /**
     * Among the feature controllers built by these containers, this is the only one that takes the
     * status querier.
     */
    val topbarPageController: ZmTopbarPageController by lazy {
        ZmTopbarPageController(
            sdk = sdk,
            eventBus = eventBus,
            statusQuerier = statusQuerier,
            appContext = appCtx,
        )
    }

    companion object {
        private const val TAG = "ZmToolbarDIContainer"
    }
}
