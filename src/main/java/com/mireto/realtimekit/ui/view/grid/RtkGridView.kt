/*
 * Renders a meeting's participants and plugin web views inside one LinearLayout. It chooses
 * between a span-based peer grid and a custom layout, which has a large floating peer or plugin, a
 * horizontal tag strip for switching between them, and a small peer strip. Five listener objects
 * pass meeting, participant, plugin, stage and self events to updateLayout, which rebuilds the
 * whole arrangement from the meeting's current state on every call. attachMeeting must run before
 * updateLayout, because it sets the lateinit meeting that every layout path reads. renderGridPeers
 * and renderHorizontalPeers share the layoutMode string so each knows when it must rebuild its
 * adapter, and pluginViews caches plugin web views by plugin id.
 */
package com.mireto.realtimekit.ui.view.grid

import android.content.Context
import android.content.res.Configuration
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.meeting.config.MeetingType
import core.MeetingRoomEventListener
import app.participant.Participant
import app.participant.RealtimeKitMeeting
import integrations.PluginEventListener
import plugin.realtime.RealtimePlugin
import app.participant2.MeetingListener
import app.host.ParticipantEventListener
import participants.RoomParticipant
import media.spotlight.ActiveTab
import media.spotlight.TagType
import app.stage.StageListener
import app.stage.StageStatus
import ui.tags.GridChildData
import ui.tags.GridLayoutBuilder
import ui.tags.RenderTag
import ui.tags.RenderTagAdapter
import ui.tags.VideoPeerAdapter
import tokens.CornerRadius
import tokens.DesignTokens
import app.uikit.DrawableIds
import app.uikit.LayoutIds
import com.galridex.reader.R.string as ResourceStrings
import app.uikit.ThemeProvider
import app.uikit.ViewIds
import utils.DimensionUtils
import utils.ViewUtils
import utils.ViewUtils.hide
import utils.ViewUtils.show
import com.mireto.realtimekit.ui.view.RtkImageButton
import com.mireto.realtimekit.ui.view.RtkTabSyncToggleButton
import com.mireto.realtimekit.ui.view.RtkVideoPeer

/**
 * RtkGridView is a grid layout that displays video of the participants in the meeting.
 * It also adds a horizontal scroller with various tabs that can be used to switch between
 * participant videos, plugins, etc.
 */
class RtkGridView : LinearLayout {


    /**
     * Listener for the Participant events
     */
    private val participantListener = object : ParticipantEventListener {
        // Each participant callback ignores its arguments and rebuilds the layout from the meeting
        // state as it stands when the callback runs.
        override fun onActiveParticipantsChanged(activeParticipants: List<RoomParticipant>) {
            super.onActiveParticipantsChanged(activeParticipants)
            updateLayout()
        }

        override fun onParticipantJoinedStage(participant: RoomParticipant) {
            super.onParticipantJoinedStage(participant)
            updateLayout()
        }

        override fun onParticipantLeftStage(participant: RoomParticipant) {
            super.onParticipantLeftStage(participant)
            updateLayout()
        }

        override fun onParticipantPinChanged(participant: RoomParticipant, isPinned: Boolean) {
            super.onParticipantPinChanged(participant, isPinned)
            updateLayout()
        }
    }

    /**
     * Listener for the Plugin events
     */
    private val pluginListener = object : PluginEventListener {

        // Deliberately ignored by the grid
        override fun onPluginActivated(plugin: RealtimePlugin) {
        }

        override fun onPluginOpened(plugin: RealtimePlugin) {
            super.onPluginOpened(plugin)
            val sessionId = plugin.pluginId
            // A plugin without a web view returns here, so this event neither caches, syncs nor
            // lays it out.
            val webView = plugin.webView ?: return
            pluginViews[sessionId] = webView

            // Only the participant who enabled the plugin broadcasts it as the synced tab, so
            // other participants receiving the same event send no sync.
            if (meeting.selfService.id == plugin.enabledBy) {
                meeting.participantService.syncTab(
                    plugin.pluginId,
                    TagType.PLUGIN
                )
            }
            updateLayout()
        }

        override fun onPluginClosed(plugin: RealtimePlugin) {
            super.onPluginClosed(plugin)
            // Dropping the cached view means showPlugin falls back to plugin.webView if this id is
            // shown again.
            pluginViews.remove(plugin.pluginId)
            updateLayout()
        }

    }

    /**
     * Listener for the Meeting Room events
     */
    private val meetingListener = object : MeetingRoomEventListener {
        override fun onActiveTabChanged(meeting: RealtimeKitMeeting, activeTab: ActiveTab) {
            super.onActiveTabChanged(meeting, activeTab)
            // Tab changes whose userId is the local participant are skipped, so only tabs chosen
            // by other participants scroll and load the strip here.
            if (activeTab.userId != meeting.selfService.id) {
                scrollToActiveTab(activeTab)
            }
        }

        override fun onMeetingInitialized(meeting: RealtimeKitMeeting) {
            super.onMeetingInitialized(meeting)
            // Initialization forces a reload, so the grid adapter is rebuilt rather than reused.
            updateLayout(true)
        }
    }

    /**
     * Listener for the Webinar events
     */
    private val webinarListener = object : StageListener {
        override fun onStatusChanged(oldStatus: StageStatus, newStatus: StageStatus) {
            super.onStatusChanged(oldStatus, newStatus)
            // Other stage statuses leave the layout unchanged; only moving on or off stage
            // triggers a rebuild.
            if (newStatus == StageStatus.ON_STAGE || newStatus == StageStatus.OFF_STAGE) {
                updateLayout()
            }
        }
    }

    /**
     * Listener for the Media events
     */
    private val mediaListener = object : MeetingListener {
        override fun onLocalStateChanged() {
            // Local media changes and removal of the local participant both relayout, because the
            // extra peer and stage membership read the local participant's state.
            super.onLocalStateChanged()
            updateLayout()
        }

        override fun onSelfRemoved() {
            super.onSelfRemoved()
            updateLayout()
        }

        override fun onScreenShareChanged(isEnabled: Boolean) {
            super.onScreenShareChanged(isEnabled)
            // The layout is rebuilt first. A screen share that starts is then broadcast as a
            // SCREENSHARE tab keyed by the local participant's id, but only with the sync
            // permission and with the toggle activated.
            updateLayout()
            if (isEnabled && meeting.selfService.permissions.miscellaneous.canSyncTabs) {
                if (syncToggle.isActivated) {
                    meeting.participantService.syncTab(
                        meeting.selfService.id,
                        TagType.SCREENSHARE
                    )
                }
            }
        }
    }

    /**
     * Web views of opened plugins, keyed by plugin id. onPluginOpened and showPlugin fill it, and
     * onPluginClosed removes entries by id.
     */
    private val pluginViews = HashMap<String, WebView>()
    private val layoutBuilder = GridLayoutBuilder()
    /**
     * Twelve spans per row. Each grid item claims its own span through the lookup set in
     * renderGridPeers, so an item with span 6 fills half a row and one with span 4 fills a third.
     */
    private val gridLayoutManager by lazy { GridLayoutManager(context, 12) }
    /**
     * Only rvPeersHorizontal uses these two managers, picking one by screen orientation; being
     * lazy, each is created once and reused across adapter rebuilds.
     */
    private val horizontalLayoutManager by lazy { LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) }
    private val verticalLayoutManager by lazy { LinearLayoutManager(context, RecyclerView.VERTICAL, false) }


    private lateinit var rvPeers: RecyclerView
    private lateinit var clCustomGrid: ConstraintLayout
    private lateinit var rvPeersHorizontal: RecyclerView
    private lateinit var rlCustomRenderer: RelativeLayout
    private lateinit var hsvTags: RecyclerView
    private lateinit var syncToggle: RtkTabSyncToggleButton
    private lateinit var tagAdapter : RenderTagAdapter
    private lateinit var floatingVideoPeer: RtkVideoPeer
    private lateinit var ivPinned: View
    private lateinit var ivFullScreen: RtkImageButton
    private lateinit var emptyStageContainer: LinearLayoutCompat
    private lateinit var emptyStageTitle: AppCompatTextView
    private lateinit var emptyStageMessage: AppCompatTextView
    /**
     * Set only by attachMeeting. updateLayout and the listeners read it, so calling updateLayout
     * before attachMeeting throws UninitializedPropertyAccessException.
     */
    private lateinit var meeting: RealtimeKitMeeting
    /**
     * Adapter of the grid, replaced whenever renderGridPeers rebuilds; the span lookup reads its
     * current list.
     */
    private lateinit var adapter: VideoPeerAdapter
    /**
     * Adapter of the peer strip, replaced by renderHorizontalPeers when it rebuilds.
     */
    private lateinit var rvPeersAdapter: VideoPeerAdapter
    /**
     * Set by hideFullScreenButton and read on each updateLayout to hide the full-screen button and
     * the peer strip.
     */
    private var fullScreenHidden: Boolean = false
    /**
     * Holds "active" after renderGridPeers and "custom" after renderHorizontalPeers. Each render
     * method checks for the other value to decide whether to rebuild its adapter.
     */
    private var layoutMode = "active"
    /**
     * Whether the full-screen button has hidden the peer strip. Only toggleFullScreen flips it,
     * and updateLayout never resets it.
     */
    private var isFullScreen = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // All three constructors end in initView, so every child view is bound before any public
        // method can run.
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        inflate(context, LayoutIds.view_grid_2, this)
        rvPeers = findViewById(ViewIds.rvPeers)
        clCustomGrid = findViewById(ViewIds.clCustomGrid)
        rvPeersHorizontal = findViewById(ViewIds.rvPeersHorizontal)
        rlCustomRenderer = findViewById(ViewIds.rlCustomRenderer)
        hsvTags = findViewById(ViewIds.hsvTags)
        syncToggle = findViewById(ViewIds.syncToggle)
        // assign adapter
        tagAdapter = RenderTagAdapter { item, i -> selectTag(item, i) }
        // The tag strip scrolls horizontally, and taps on its items reach selectTag through the
        // lambda given to tagAdapter above.
        hsvTags.layoutManager = LinearLayoutManager(hsvTags.context, LinearLayoutManager.HORIZONTAL, false)
        hsvTags.adapter = tagAdapter
        floatingVideoPeer = findViewById(ViewIds.dvpFloating)
        ivPinned = findViewById(ViewIds.ivPinned)
        emptyStageContainer = findViewById(ViewIds.linearlayout_rtkgrid_empty_stage_container)
        emptyStageTitle = findViewById(ViewIds.textview_rtkgrid_empty_stage_title)
        emptyStageMessage = findViewById(ViewIds.textview_rtkgrid_empty_stage_message)
        ivFullScreen = findViewById(ViewIds.ivFullScreen)

        // At construction fullScreenHidden is still false, so the button is shown and wired here.
        // hideFullScreenButton only takes effect later, through updateLayout.
        if (fullScreenHidden) {
            ivFullScreen.hide()
        } else {
            ivFullScreen.show()
            updateFullScreenIcon()
            ivFullScreen.setOnClickListener {
                toggleFullScreen()
            }
        }
        syncToggle.setOnClickListener {
            toggleTabSync()
        }
    }

    private fun scrollToActiveTab(activeTab: ActiveTab) {
        // A tab id missing from the tag list gives -1 and returns with the selection unchanged.
        // For example, a single participant or plugin is shown with an empty tag list.
        val index = tagAdapter.currentList.indexOfFirst { it.id == activeTab.tabId }.takeIf { it != -1 } ?: return
        val tagItem = tagAdapter.currentList.getOrNull(index) ?: return
        // Selection, scroll and load follow the same order as in submitTagsAndScroll, but no sync
        // is sent.
        tagAdapter.selectedPosition = index
        hsvTags.smoothScrollToPosition(index)
        tagItem.loadAction.invoke()
    }

    /**
     * Picks one arrangement per call, in this order: the empty-stage notice for webinars, the peer
     * grid when the stage limit is non-zero, then the custom layout split by the counts of joined
     * participants and plugins. forceReload only matters when the grid is rendered.
     */
    fun updateLayout(forceReload: Boolean = false) {
        val userPeers = getJoinedParticipants()
        val plugins = meeting.mediaService.plugins
        val isSyncTabsEnabled = meeting.selfService.permissions.miscellaneous.canSyncTabs
        val extraUserPeers = mutableListOf<Participant?>()

        // The extra peer is the local participant while their video is on, otherwise the pinned
        // participant, which may be null. It is shown large only when there are no joined
        // participants and no plugins.
        if (meeting.selfService.isVideoEnabled) {
            extraUserPeers.add(meeting.selfService)
        } else {
            val pinnedParticipant = meeting.meetingRoomService.pinnedParticipant
            extraUserPeers.add(pinnedParticipant)
        }

        if (fullScreenHidden) {
            ivFullScreen.hide()
        } else {
            ivFullScreen.show()
        }

        // The stage is empty only with no stage participants, the local participant off stage, and
        // no joined participants, plugins or extra peer. For example, a viewer who has not joined,
        // has video off and has nobody pinned, with nobody else joined, sees the notice.
        val isStageEmpty =
            if (meeting.meetingRoomService.stageParticipants.isEmpty()) {
                !(meeting.selfService.stageStatus == StageStatus.ON_STAGE || userPeers.isNotEmpty() || plugins.isNotEmpty() || extraUserPeers.firstOrNull() != null)
            } else {
                false
            }

        // Only webinars show the notice; other meeting types fall through even when the stage is
        // empty.
        if (meeting.participantService.meetingType == MeetingType.WEBINAR && isStageEmpty) {
            rvPeers.hide()
            clCustomGrid.hide()
            updateEmptyStage()
            return
        } else {
            // The floating peer, pinned marker and plugin container are reset here, so each branch
            // below shows only the views it needs.
            hideEmptyStage()
            ivPinned.hide()
            floatingVideoPeer.hide()
            rlCustomRenderer.hide()
        }

        // Any non-zero stage limit skips the custom layout and shows the grid. renderGridPeers may
        // itself set the limit back to 0.
        if (meeting.meetingRoomService.stageLimit != 0) {
            renderGridPeers(forceReload)
            return
        }

        rvPeers.hide()
        clCustomGrid.show()

        // Tags are built for every joined participant and plugin, but they are submitted only in
        // the branches that end up with two or more tags.
        val userTags = userPeers.map { participant ->
            RenderTag(
                participant,
                onShowParticipant = { showPinnedParticipant(participant) },
                onTabSync = { tabId, type -> broadcastTab(tabId, type) },
            )
        }
        val pluginTags = plugins.map { plugin ->
            RenderTag(
                plugin,
                onShowPlugin = { showPlugin(plugin) },
                onTabSync = { tabId, type -> broadcastPluginTab(tabId, type) }
            )
        }

        // With nothing to tab between, the extra peer fills the floating view and the strip leaves
        // it out. With no extra peer either, the grid is shown instead.
        if (userPeers.isEmpty() && plugins.isEmpty()) {
            extraUserPeers.firstOrNull()?.let {
                floatingVideoPeer.bindParticipant(it)
                rlCustomRenderer.hide()
                floatingVideoPeer.show()
                syncToggle.hide()
                ivPinned.show()
                if (fullScreenHidden) rvPeersHorizontal.hide()
                else renderHorizontalPeers(false)
            } ?: run { renderGridPeers(forceReload) }
            return
        }

        if (userPeers.isEmpty() && plugins.isNotEmpty()) {
            // A single plugin is shown directly. The empty list makes submitTagsAndScroll clear
            // the tags and return before selecting anything.
            if (plugins.size == 1) {
                syncToggle.hide()
                hsvTags.hide()
                showPlugin(plugins.first())
                submitTagsAndScroll(emptyList(), activeTab = meeting.participantService.spotlight)
            } else {
                // The sync toggle appears only for participants allowed to sync tabs.
                syncToggle.visibility = if (isSyncTabsEnabled) View.VISIBLE else View.GONE
                hsvTags.show()
                submitTagsAndScroll(pluginTags, activeTab = meeting.participantService.spotlight)
            }
            if (fullScreenHidden) rvPeersHorizontal.hide()
            else renderHorizontalPeers()
            return
        }

        if (plugins.isEmpty()) {
            // A single joined participant, often just the local one, is shown directly with no
            // tags.
            if (userPeers.size == 1) {
                hsvTags.hide()
                syncToggle.hide()
                showPinnedParticipant(userPeers.first())
                submitTagsAndScroll(emptyList(), activeTab = meeting.participantService.spotlight)
            } else {
                syncToggle.visibility = if (isSyncTabsEnabled) View.VISIBLE else View.GONE
                hsvTags.show()
                submitTagsAndScroll(userTags, activeTab = meeting.participantService.spotlight)
            }
        } else {
            hsvTags.show()
            syncToggle.visibility = if (isSyncTabsEnabled) View.VISIBLE else View.GONE
            // Participant tags come before plugin tags, so when no tag matches the spotlight, the
            // last plugin is selected and loaded.
            submitTagsAndScroll(userTags + pluginTags, activeTab = meeting.participantService.spotlight)
        }

        if (fullScreenHidden) rvPeersHorizontal.hide()
        else renderHorizontalPeers()
    }

    /**
     * Passed to participant tags as onTabSync; sends the tab only while the sync toggle is
     * activated.
     */
    private fun broadcastTab(tabId: String, type: TagType) {
        if (syncToggle.isActivated) {
            meeting.participantService.syncTab(
                tabId,
                type
            )
        }
    }

    /**
     * Same toggle check, passed to plugin tags as onTabSync.
     */
    private fun broadcastPluginTab(tabId: String, type: TagType) {
        if (syncToggle.isActivated) {
            meeting.participantService.syncTab(
                tabId,
                type
            )
        }
    }

    /**
     * Binds with a second argument of true, which the extra-peer binding in updateLayout leaves
     * out. The plugin container and the pinned marker are hidden, so only the peer shows.
     */
    private fun showPinnedParticipant(participant: Participant) {
        floatingVideoPeer.bindParticipant(participant, true)
        rlCustomRenderer.hide()
        floatingVideoPeer.show()
        ivPinned.hide()
    }

    private fun updateFullScreenIcon() {
        if (isFullScreen) {
            ivFullScreen.setImageResource(DrawableIds.exit_full_screen)
        } else {
            ivFullScreen.setImageResource(DrawableIds.fullscreen)
        }
    }

    /**
     * Fills the peer strip from the stage participants. When showSelf is false, it drops the peer
     * already shown in the floating view.
     */
    private fun renderHorizontalPeers(showSelf: Boolean = true) {
        // Coming from the grid ("active") forces a new adapter and also becomes isActive for the
        // builder. A second call in a row finds "custom" and reuses the adapter and its layout
        // manager.
        val useVertical = layoutMode == "active"
        // Recreate the adapter when coming from the grid mode
        if (rvPeersHorizontal.adapter == null || useVertical) {

            rvPeersAdapter = VideoPeerAdapter()
            // Portrait selects the horizontal strip manager. Any other orientation selects the
            // vertical one.
            rvPeersHorizontal.layoutManager = if (ViewUtils.screenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                horizontalLayoutManager
            } else {
                verticalLayoutManager
            }
            rvPeersHorizontal.adapter = rvPeersAdapter
        }

        val items = mutableListOf<GridChildData>()
        // Same choice as the extra peer in updateLayout, so the peer removed below is the one
        // floating above the strip.
        val activePeer = if (meeting.selfService.isVideoEnabled) {
            meeting.selfService
        } else {
            meeting.meetingRoomService.pinnedParticipant
        }

        // With no stage limit, a local participant who is on stage is put first, ahead of the
        // stage participants.
        var stageParticipants =
            if (meeting.meetingRoomService.stageLimit == 0 && meeting.selfService.stageStatus == StageStatus.ON_STAGE) {
                listOf(meeting.selfService) + meeting.meetingRoomService.stageParticipants
            } else {
                meeting.meetingRoomService.stageParticipants
            }

        // A null activePeer matches no participant id, so nothing is removed.
        if (showSelf.not()) {
            stageParticipants =
                stageParticipants.filterNot { participant -> participant.id == activePeer?.id }
        }

        val layoutItems = layoutBuilder.buildLayout(
            data = stageParticipants,
            isPinned = true,
            isActive = useVertical,
            isPortrait = ViewUtils.screenOrientation(context) == Configuration.ORIENTATION_PORTRAIT
        )
        items += layoutItems

        rvPeersAdapter.submitList(items)
        // Setting "custom" lets the next renderGridPeers know it must rebuild the grid adapter.
        layoutMode = "custom"
    }


    private fun renderGridPeers(forceReload: Boolean) {

        rvPeers.show()
        clCustomGrid.hide()

        // Example: after renderHorizontalPeers set "custom", a call with forceReload false still
        // sets this to true, so a fresh adapter is created and the builder gets isActive true.
        var showInactive = forceReload

        if (layoutMode == "custom") showInactive = true

        if (rvPeers.adapter == null || showInactive) {
            adapter = VideoPeerAdapter()
            rvPeers.layoutManager = gridLayoutManager
            rvPeers.adapter = adapter
        }

        // The lookup is reinstalled on every call, so it reads whichever adapter is current. Each
        // position's span comes from its GridChildData, out of the 12 columns.
        val layoutManager = this@RtkGridView.rvPeers.layoutManager
        (layoutManager as GridLayoutManager).setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return (this@RtkGridView.adapter.currentList[position]).span
            }
        })

        // An empty stage with a positive limit writes 0 back to the shared meeting service, which
        // sends the next updateLayout down the custom layout path.
        if (meeting.meetingRoomService.stageParticipants.isEmpty() && meeting.meetingRoomService.stageLimit > 0) {
            meeting.meetingRoomService.stageLimit = 0
        }

        // Here the local participant is appended, unlike the strip where they are prepended, so
        // they come last in the grid.
        val stageParticipants = if (meeting.meetingRoomService.stageLimit == 0 && meeting.selfService.stageStatus == StageStatus.ON_STAGE) {
            meeting.meetingRoomService.stageParticipants + meeting.selfService
        } else {
            meeting.meetingRoomService.stageParticipants
        }

        val items = layoutBuilder.buildLayout(
            data = stageParticipants,
            isPinned = false,
            isActive = showInactive,
            isPortrait = ViewUtils.screenOrientation(context) == Configuration.ORIENTATION_PORTRAIT
        )

        // Copying into a new ArrayList gives the adapter a distinct list instance on every submit.
        adapter.submitList(ArrayList(items))
        layoutMode = "active"
    }

    /**
     * Replaces the tags, then selects, scrolls to and loads the tag matching activeTab's tabId, or
     * the last tag when none matches or activeTab is null. Example: three tags and an unmatched id
     * give index 2; an empty list gives -1, so getOrNull returns null.
     */
    private fun submitTagsAndScroll(tags: List<RenderTag>, activeTab: ActiveTab?) {
        val index = if (activeTab != null) {
            val foundIndex = tags.indexOfFirst { it.id == activeTab.tabId }
            if (foundIndex == -1) tags.size - 1 else foundIndex

        } else tags.size - 1

        tagAdapter.submitList(tags)

        val tagItem = tags.getOrNull(index) ?: return

        tagAdapter.selectedPosition = index
        hsvTags.smoothScrollToPosition(index)
        tagItem.loadAction.invoke()
    }

    private fun getJoinedParticipants(): List<Participant> {
        // The local participant is listed first, and only after joining; the rest come from the
        // room service.
        return if (meeting.selfService.isJoined) {
            listOf(meeting.selfService) + meeting.meetingRoomService.participants
        } else {
            meeting.meetingRoomService.participants
        }
    }

    private fun updateEmptyStage() {
        emptyStageContainer.show()
        // Presenters get their own title plus the message. Everyone else gets the viewer title
        // with the message hidden.
        if (meeting.selfService.isPresenter()) {
            emptyStageTitle.setText(ResourceStrings.rtkgrid_empty_stage_title_for_presenter)
            emptyStageMessage.setText(ResourceStrings.rtkgrid_empty_stage_message)
            emptyStageMessage.show()
        } else {
            emptyStageTitle.setText(ResourceStrings.rtkgrid_empty_stage_title_for_viewer)
            emptyStageMessage.hide()
        }
    }

    private fun hideEmptyStage() {
        emptyStageContainer.hide()
    }

    private fun toggleFullScreen() {
        // Only the strip's visibility changes. The next updateLayout does not show the strip
        // again, because renderHorizontalPeers never changes its visibility.
        if (isFullScreen) {
            rvPeersHorizontal.show()
        } else {
            rvPeersHorizontal.hide()
        }
        isFullScreen = !isFullScreen
        updateFullScreenIcon()
    }

    private fun toggleTabSync() {
        // The sync call runs before the toggle flips, in either direction. It runs only when a tag
        // is selected and its id differs from the spotlight tab.
        val syncedTab = meeting.participantService.spotlight?.tabId
        val selectedTag = tagAdapter.currentList.getOrNull(tagAdapter.selectedPosition)
        // sync the selected tab if it differs from the currently synced one
        if (selectedTag != null && syncedTab != selectedTag.id) {
            meeting.participantService.syncTab(
                selectedTag.id,
                selectedTag.type
            )
        }
        syncToggle.isActivated = !syncToggle.isActivated
    }

    private fun showPlugin(plugin: RealtimePlugin) {
        // Prefers the cached view and otherwise caches plugin.webView. A plugin with neither
        // leaves the current content unchanged.
        val view = pluginViews[plugin.pluginId] ?: plugin.webView?.also {
            pluginViews[plugin.pluginId] = it
        } ?: return
        // Clears the previous plugin, then detaches the web view from any earlier parent; Android
        // allows a view only one parent and addView throws otherwise.
        rlCustomRenderer.removeAllViews()
        (view.parent as? ViewGroup)?.removeView(view)
        rlCustomRenderer.addView(view)
        // MATCH_PARENT on both axes stretches the web view over the whole container.
        view.layoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rlCustomRenderer.show()
        floatingVideoPeer.hide()
        ivPinned.hide()
    }

    private fun selectTag(item: RenderTag, position: Int) {
        hsvTags.smoothScrollToPosition(position)
        // Loading always happens; the tag's sync action runs only for participants allowed to sync
        // tabs.
        item.loadAction.invoke()
        if (meeting.selfService.permissions.miscellaneous.canSyncTabs) {
            item.syncAction.invoke()
        }
    }

    fun attachMeeting(meeting: RealtimeKitMeeting) {
        this.meeting = meeting
        // Lays out before registering listeners. Removing before adding keeps one registration of
        // each listener when onAttachedToWindow calls this again.
        updateLayout(true)
        this.meeting.removeParticipantsEventListener(participantListener)
        this.meeting.removePluginsEventListener(pluginListener)
        this.meeting.removeMeetingRoomEventListener(meetingListener)
        this.meeting.removeSelfEventListener(mediaListener)
        this.meeting.addParticipantsEventListener(participantListener)
        this.meeting.addPluginsEventListener(pluginListener)
        this.meeting.addMeetingRoomEventListener(meetingListener)
        this.meeting.addSelfEventListener(mediaListener)
        // The stage listener is registered only for webinars and livestreams.
        if (meeting.participantService.meetingType == MeetingType.WEBINAR || meeting.participantService.meetingType == MeetingType.LIVESTREAM) {
            this.meeting.removeStageEventListener(webinarListener)
            this.meeting.addStageEventListener(webinarListener)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // After a detach, re-registers the listeners and rebuilds the layout if a meeting was
        // attached before.
        if (::meeting.isInitialized) attachMeeting(meeting)
    }

    override fun onDetachedFromWindow() {
        // All five listeners are removed, including the stage listener that attachMeeting adds
        // only for webinars and livestreams.
        if (::meeting.isInitialized) {
            meeting.removeParticipantsEventListener(participantListener)
            meeting.removePluginsEventListener(pluginListener)
            meeting.removeMeetingRoomEventListener(meetingListener)
            meeting.removeSelfEventListener(mediaListener)
            meeting.removeStageEventListener(webinarListener)
        }
        super.onDetachedFromWindow()
    }


    /**
     * Applies the given design tokens to the UI components.
     */
    fun applyDesignTokens(designTokens: DesignTokens) {
        // The background becomes a rounded rectangle in the video background colour. Its radius is
        // the tokens' THREE unit converted to pixels with this view's density.
        emptyStageContainer.background = GradientDrawable().apply {
            setColor(designTokens.colors.videoBackground)
            cornerRadius = designTokens.cornerRadius.toPx(CornerRadius.DimensionUnit.THREE, DimensionUtils.getDensity(this@RtkGridView))
        }
        emptyStageTitle.setTextColor(designTokens.colors.text.primary)
        emptyStageMessage.setTextColor(designTokens.colors.text.primary)
        ivFullScreen.applyDesignTokens(designTokens)
        ivFullScreen.backgroundTintList =
            ColorStateList.valueOf(designTokens.colors.background.secondary)
        ivFullScreen.imageTintList = ColorStateList.valueOf(designTokens.colors.text.primary)
    }

    /**
     * Hide Fullscreen button from the grid view
     */
    fun hideFullScreenButton() {
        // Only records the flag. The button and the peer strip stay visible until the next
        // updateLayout hides them.
        fullScreenHidden = true
    }

}
