/*
 * Creates the participant list page's controller on the first read of plistController, passing
 * only the application context, and returns that one instance on every later read.
 */
package us.zoom.component.businessline.meeting.di.feature.plist

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import us.zoom.proguard.MeetingEventBus
import us.zoom.proguard.MeetingSdk
import us.zoom.proguard.PlistPageController

/** Dependency container for the participant list's side page. */
class ZmPlistDIContainer(
    private val appCtx: Context,
    private val sdk: MeetingSdk,
    private val eventBus: MeetingEventBus,
    private val mainScope: CoroutineScope,
) {
    val plistController: PlistPageController by lazy { PlistPageController(appCtx) }
}
