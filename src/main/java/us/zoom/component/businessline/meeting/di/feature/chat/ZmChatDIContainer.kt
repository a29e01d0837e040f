/*
 * Builds the chat side page's controller from the application context alone, on the first read of
 * chatController, and returns that same instance on every later read.
 */
package us.zoom.component.businessline.meeting.di.feature.chat

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import us.zoom.proguard.ChatPageController
import us.zoom.proguard.MeetingEventBus
import us.zoom.proguard.MeetingSdk

/** Dependency container for the chat's side page. */
class ZmChatDIContainer(
    private val appCtx: Context,
    private val sdk: MeetingSdk,
    private val eventBus: MeetingEventBus,
    private val mainScope: CoroutineScope,
) {
    val chatController: ChatPageController by lazy { ChatPageController(appCtx) }
}
