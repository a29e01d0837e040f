/*
 * Combines the SDK's layout mode with the open menu into a top bar UiState, recomputed whenever
 * either changes. The layout item's click stores a new LayoutModeMenu in openMenu, and dismissMenu
 * clears it again. Separately, uiEvents turns each Leaved meeting state into a Close event. The
 * title and its icon are fixed resources.
 */
package us.zoom.component.businessline.meeting.feature.bar.top.controller

import android.content.Context
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import us.zoom.component.businessline.meeting.api.enums.IRootPageLayout
import us.zoom.component.businessline.meeting.api.enums.IZmMeetingState
import us.zoom.component.businessline.meeting.feature.bar.top.data.ZmTopbarItem
import us.zoom.component.businessline.meeting.feature.bar.top.menu.LayoutModeMenu
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController
import us.zoom.proguard.DebugLog
import us.zoom.proguard.MeetingEventBus
import us.zoom.proguard.MeetingSdk
import us.zoom.proguard.MeetingStatusQuerier
import us.zoom.proguard.TopbarMenu
import us.zoom.proguard.TopbarUiEvent
import us.zoom.videomeetings.R

/**
 * Controller of the meeting's top bar: the title with its encryption icon, and the layout-mode
 * item, whose icon shows the current layout and which opens the layout-mode menu. The bar asks to
 * close the meeting window once the SDK has left the meeting.
 */
class ZmTopbarPageController(
    private val sdk: MeetingSdk,
    private val eventBus: MeetingEventBus,
    private val statusQuerier: MeetingStatusQuerier,
    private val appContext: Context,
) : ZmAbsComposePageController() {

    data class UiState(
        val titleId: Int,
        val titleIconId: Int?,
        val itemsStart: List<ZmTopbarItem>,
        val itemsEnd: List<ZmTopbarItem>,
    )

    companion object {
        private const val TAG = "ZmTopbarPageController"
        const val TAG_LAYOUT = "layout_mode"
    }

    override val context: Context get() = appContext

    private val scope = MainScope()
    private val openMenu = MutableStateFlow<TopbarMenu?>(null)

    /**
     * The seed is built from the current layout with no menu, so the value is ready at once;
     * combining runs only while someone collects.
     */
    val uiState: StateFlow<UiState> = combine(sdk.layoutMode, openMenu, ::stateOf)
        .stateIn(scope, SharingStarted.WhileSubscribed(), stateOf(sdk.layoutMode.value, null))

    /**
     * Cold: each collector maps every Leaved state it receives to a Close event, and other states
     * emit nothing.
     */
    val uiEvents: Flow<TopbarUiEvent> = sdk.meetingState
        .filter { it == IZmMeetingState.Leaved }
        .map { TopbarUiEvent.Close }

    /**
     * The layout item gets the open menu with no tag check, since it is the only item that opens
     * one. Any layout but Gallery shows the speaker icon.
     */
    private fun stateOf(layout: IRootPageLayout, menu: TopbarMenu?) = UiState(
        titleId = R.string.zm_app_name,
        titleIconId = R.drawable.icon_topbar_encryption_gcm,
        itemsStart = emptyList(),
        itemsEnd = listOf(
            ZmTopbarItem(
                tag = TAG_LAYOUT,
                vectorIconId = if (layout == IRootPageLayout.Gallery) R.drawable.icon_topbar_layout_gallery
                else R.drawable.icon_topbar_layout_speaker,
                enabled = true,
                axText = appContext.getString(R.string.zm_description_menu_layout_mode_zoom),
                onClick = { openMenu.value = LayoutModeMenu(this, statusQuerier, eventBus, scope, TAG_LAYOUT) },
                menu = menu,
            ),
        ),
    )

    fun onTitleTap() {
        // Only logs the topic; a tap changes no state.
        DebugLog.log(TAG, "onTitleTap: ${sdk.topic()}")
    }

    /** Closes the menu if it is the one open. */
    fun dismissMenu(menu: TopbarMenu) {
        // A menu with another tag leaves the open one in place.
        if (openMenu.value?.tag == menu.tag) openMenu.value = null
    }
}
