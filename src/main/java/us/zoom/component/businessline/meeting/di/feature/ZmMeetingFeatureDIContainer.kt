/*
 * Builds the per-feature dependency containers for a meeting screen from one shared set of inputs:
 * app context, SDK, event bus, status querier and main coroutine scope. Each feature container is
 * created on first access through its public accessor property and then reused, so every caller
 * gets the same instance for the lifetime of this object. Only the topbar container gets the
 * status querier, and only the toolbar container gets the side-panel flag.
 */
package us.zoom.component.businessline.meeting.di.feature

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import us.zoom.component.businessline.meeting.di.feature.bar.tool.ZmToolbarDIContainer
import us.zoom.component.businessline.meeting.di.feature.bar.top.ZmTopbarDIContainer
import us.zoom.component.businessline.meeting.di.feature.chat.ZmChatDIContainer
import us.zoom.component.businessline.meeting.di.feature.plist.ZmPlistDIContainer
import us.zoom.component.businessline.meeting.di.feature.scene.gallery.ZmGalleryDIContainer
import us.zoom.component.businessline.meeting.di.feature.scene.speaker.ZmSpeakerDIContainer
import us.zoom.proguard.MeetingEventBus
import us.zoom.proguard.MeetingSdk
import us.zoom.proguard.MeetingStatusQuerier

class ZmMeetingFeatureDIContainer(
    private val appCtx: Context,
    private val sdk: MeetingSdk,
    private val eventBus: MeetingEventBus,
    private val statusQuerier: MeetingStatusQuerier,
    private val mainScope: CoroutineScope,
    private val sidePanels: Boolean = false,
) {

    /**
     * Kotlin's default lazy delegate is synchronized, so concurrent first reads from different
     * threads still build only one container.
     */
    private val speakerContainer: ZmSpeakerDIContainer by lazy {
        ZmSpeakerDIContainer(appCtx = appCtx, sdk = sdk , eventBus = eventBus, mainScope = mainScope)
    }

    private val galleryContainer: ZmGalleryDIContainer by lazy {
        ZmGalleryDIContainer(appCtx = appCtx, sdk = sdk , eventBus = eventBus, mainScope = mainScope)
    }

    private val topbarContainer: ZmTopbarDIContainer by lazy {
        ZmTopbarDIContainer(appCtx = appCtx, sdk = sdk , eventBus = eventBus, statusQuerier = statusQuerier, mainScope = mainScope)
    }

    private val toolbarContainer: ZmToolbarDIContainer by lazy {
        ZmToolbarDIContainer(appCtx = appCtx, sdk = sdk , eventBus = eventBus, mainScope = mainScope, sidePanels = sidePanels)
    }

    private val plistContainer: ZmPlistDIContainer by lazy {
        ZmPlistDIContainer(appCtx = appCtx, sdk = sdk , eventBus = eventBus, mainScope = mainScope)
    }

    private val chatContainer: ZmChatDIContainer by lazy {
        ZmChatDIContainer(appCtx = appCtx, sdk = sdk , eventBus = eventBus, mainScope = mainScope)
    }


    /**
     * Reading an accessor forces construction of that one container, but the controllers inside it
     * stay deferred until their own properties are read.
     */
    val chatContainerAccessor: ZmChatDIContainer
        get() = chatContainer

    val galleryContainerAccessor: ZmGalleryDIContainer
        get() = galleryContainer

    val plistContainerAccessor: ZmPlistDIContainer
        get() = plistContainer

    val speakerContainerAccessor: ZmSpeakerDIContainer
        get() = speakerContainer

    val toolbarContainerAccessor: ZmToolbarDIContainer
        get() = toolbarContainer


    val topbarContainerAccessor: ZmTopbarDIContainer
        get() = topbarContainer

    companion object {
        private const val TAG = "ZmMeetingFeatureDIContainer"
    }
}
