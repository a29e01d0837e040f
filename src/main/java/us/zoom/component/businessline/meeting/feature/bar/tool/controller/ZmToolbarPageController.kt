/*
 * Turns the SDK's audio-muted and video-started flows, plus the one open menu, into a toolbar
 * UiState that is rebuilt on each change. Item clicks write back to the SDK, set openMenu, or post
 * a show event for a side panel. Menus are matched to their item by tag, so at most one menu is
 * open at a time. Ending or leaving reports ClosePage through events.
 */
package us.zoom.component.businessline.meeting.feature.bar.tool.controller

import android.content.Context
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import us.zoom.component.businessline.meeting.events.ZmFeatureDisplayEvent
import us.zoom.component.businessline.meeting.feature.bar.tool.data.ZmToolbarItem
import us.zoom.component.businessline.meeting.feature.bar.tool.menu.EndMeetingMenu
import us.zoom.component.businessline.meeting.feature.bar.tool.menu.reaction.ReactionMenu
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController
import us.zoom.proguard.MeetingEventBus
import us.zoom.proguard.MeetingSdk
import us.zoom.proguard.ReactionController
import us.zoom.proguard.ToolbarMenu
import us.zoom.proguard.ZmToolbarEvent
import us.zoom.videomeetings.R

/**
 * Controller of the meeting toolbar: audio and video on the start side, reactions in the middle
 * (and, where the layout has side panels, participants and chat), leave on the end side. Each item shows the SDK's state; the reactions and leave items open their
 * menu over the item until it is dismissed.
 */
class ZmToolbarPageController(
    private val sdk: MeetingSdk,
    private val eventBus: MeetingEventBus,
    private val appContext: Context,
    private val sidePanels: Boolean = false,
) : ZmAbsComposePageController() {

    data class UiState(
        val itemsStart: List<ZmToolbarItem>,
        val itemsMiddle: List<ZmToolbarItem>,
        val itemsEnd: List<ZmToolbarItem>,
    )

    companion object {
        const val TAG_REACTION = "reaction"
        const val TAG_LEAVE = "leave"
    }

    override val context: Context get() = appContext

    private val scope = MainScope()
    /**
     * Holds the single open menu or null. stateOf hands it only to the item whose tag matches, so
     * opening the leave menu replaces an open reaction menu.
     */
    private val openMenu = MutableStateFlow<ToolbarMenu?>(null)
    private val reactionController = ReactionController(sdk)
    /**
     * tryEmit from the plain functions below never suspends. The buffer of four holds events a
     * slow collector has not taken yet, and with no collector at all an event is dropped.
     */
    private val _events = MutableSharedFlow<ZmToolbarEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<ZmToolbarEvent> = _events.asSharedFlow()

    /**
     * WhileSubscribed stops combining when the UI stops collecting. The initial value is built
     * from the current SDK values with no menu, so uiState.value is usable before the first
     * emission.
     */
    val uiState: StateFlow<UiState> = combine(sdk.audioMuted, sdk.videoStarted, openMenu, ::stateOf)
        .stateIn(scope, SharingStarted.WhileSubscribed(), stateOf(sdk.audioMuted.value, sdk.videoStarted.value, null))

    /**
     * Each click lambda captures the muted and videoOn values of this state, so a click requests
     * the opposite of what the item shows. The participants and chat items exist only when
     * sidePanels is true: with sidePanels false, the middle row holds just reactions.
     */
    private fun stateOf(muted: Boolean, videoOn: Boolean, menu: ToolbarMenu?) = UiState(
        itemsStart = listOf(
            ZmToolbarItem(
                tag = "audio",
                iconId = if (muted) R.drawable.zm_ic_toolbar_mic_off else R.drawable.zm_ic_toolbar_mic_on,
                nameId = if (muted) R.string.zm_mic_start_96775 else R.string.zm_mic_stop_96775,
                enabled = true,
                onClick = { sdk.setAudioMuted(!muted) },
            ),
            ZmToolbarItem(
                tag = "video",
                iconId = if (videoOn) R.drawable.zm_ic_toolbar_stop_video else R.drawable.zm_ic_toolbar_start_video,
                nameId = if (videoOn) R.string.zm_video_stop_36225 else R.string.zm_video_start_36225,
                enabled = true,
                onClick = { sdk.setVideoStarted(!videoOn) },
            ),
        ),
        itemsMiddle = listOf(
            ZmToolbarItem(
                tag = TAG_REACTION,
                iconId = R.drawable.zm_ic_toolbar_reactions,
                nameId = R.string.zm_btn_reactions_zoom,
                enabled = true,
                onClick = { openMenu.value = ReactionMenu(this, reactionController, TAG_REACTION) },
                menu = menu?.takeIf { it.tag == TAG_REACTION },
            ),
        ) + if (!sidePanels) emptyList() else listOf(
            ZmToolbarItem(
                tag = "plist",
                iconId = R.drawable.zm_ic_toolbar_participants,
                nameId = R.string.zm_btn_participants_zoom,
                enabled = true,
                onClick = { eventBus.post(scope, ZmFeatureDisplayEvent.Plist(ZmFeatureDisplayEvent.Action.SHOW)) },
            ),
            ZmToolbarItem(
                tag = "chat",
                iconId = R.drawable.zm_ic_toolbar_chat,
                nameId = R.string.zm_btn_chat_zoom,
                enabled = true,
                onClick = { eventBus.post(scope, ZmFeatureDisplayEvent.Chat(ZmFeatureDisplayEvent.Action.SHOW)) },
            ),
        ),
        itemsEnd = listOf(
            ZmToolbarItem(
                tag = TAG_LEAVE,
                iconId = R.drawable.zm_ic_toolbar_leave,
                nameId = R.string.zm_btn_leave_96775,
                enabled = true,
                onClick = { openMenu.value = EndMeetingMenu(this, TAG_LEAVE) },
                menu = menu?.takeIf { it.tag == TAG_LEAVE },
            ),
        ),
    )

    /** Closes the menu if it is the one open; another menu stays. */
    fun dismissMenu(menu: ToolbarMenu) {
        // Tags, not identity, decide here: a dismiss from a stale menu with the same tag still
        // closes the open one.
        if (openMenu.value?.tag == menu.tag) openMenu.value = null
    }

    /** Ends the meeting for everyone (the host's right) and closes the meeting's pages. */
    fun endMeeting() {
        // ClosePage is emitted only when endMeeting reports success, so a refused end leaves the
        // pages open.
        if (sdk.endMeeting()) _events.tryEmit(ZmToolbarEvent.ClosePage)
    }

    fun leaveMeeting() {
        // Unlike endMeeting, the close event does not depend on the result of leave.
        sdk.leave()
        _events.tryEmit(ZmToolbarEvent.ClosePage)
    }
}
