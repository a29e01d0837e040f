/*
 * Shows a top bar menu with two choices, speaker layout and gallery layout, and puts a tick on the
 * choice that matches the current layout. The current layout comes from the status querier.
 * Picking a choice first asks the controller to dismiss this menu instance, then posts a show
 * event for that layout on the event bus in the given coroutine scope. A dismiss request only
 * closes the menu and posts no event. Each handler also logs its call at error level.
 */
package us.zoom.component.businessline.meeting.feature.bar.top.menu

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.material.Icon
import kotlinx.coroutines.CoroutineScope
import androidx.compose.ui.unit.dp
import us.zoom.component.businessline.meeting.api.enums.IRootPageLayout
import us.zoom.component.businessline.meeting.events.ZmFeatureDisplayEvent
import us.zoom.component.businessline.meeting.feature.bar.top.controller.ZmTopbarPageController
import us.zoom.prism.compose.widgets.menu.ZMMenu
import us.zoom.prism.compose.widgets.menu.ZMMenuItem
import us.zoom.proguard.DebugLog
import us.zoom.proguard.MeetingEventBus
import us.zoom.proguard.TopbarMenuStyle
import us.zoom.proguard.TopbarMenu
import us.zoom.proguard.MeetingStatusQuerier
import us.zoom.videomeetings.R

/**
 * The tag is given by the caller and satisfies the TopbarMenu contract; the other parameters are
 * the collaborators used by the click handlers.
 */
class LayoutModeMenu(
    private val controller: ZmTopbarPageController,
    private val statusQuerier: MeetingStatusQuerier,
    private val eventBus: MeetingEventBus,
    private val scope: CoroutineScope,
    override val tag: String,
) : TopbarMenu {
    companion object {
        private const val TAG = "LayoutModeMenu"
    }

    /**
     * A tick is shown only when the current layout equals Speaker or Gallery; any other layout
     * leaves both items without a trailing icon.
     */
    @Composable
    override fun MainPage() {
        // The layout is read once when the menu is composed.
        val curLayout = remember { statusQuerier.getCurrentLayout() }

        // The expanded flag is fixed to true, so the menu is visible whenever MainPage is
        // composed, and closing it relies on the controller's dismissMenu.
        ZMMenu(
            modifier = Modifier
                .padding(TopbarMenuStyle.menuPadding())
                .background(TopbarMenuStyle.backgroundColor()),
            expanded = true,
            onDismissRequest = { onClickDismiss() },
            content = {
                ZMMenuItem(
                    text = stringResource(id = R.string.zm_description_menu_layout_mode_speaker_786528),
                    onClick = { onClickSpeaker() },
                    leadingIcon = { Icon(R.drawable.icon_topbar_layout_speaker) },
                    trailingIcon = if (curLayout == IRootPageLayout.Speaker) {
                        { Icon(R.drawable.icon_tick) }
                    } else null
                )

                ZMMenuItem(
                    text = stringResource(id = R.string.zm_description_menu_layout_mode_gallery_786528),
                    onClick = { onClickGallery() },
                    leadingIcon = { Icon(R.drawable.icon_topbar_layout_gallery) },
                    trailingIcon = if (curLayout == IRootPageLayout.Gallery) {
                        { Icon(R.drawable.icon_tick) }
                    } else null
                )
            },
        )
    }

    @Composable
    private fun Icon(@DrawableRes iconID: Int) {
        // This call reaches the material Icon and does not recurse, because its named arguments
        // match that overload; the empty content description is passed as given.
        Icon(
            imageVector = ImageVector.vectorResource(id = iconID),
            contentDescription = "",
            modifier = Modifier.size(16.dp),
        )
    }

    /**
     * Only closes the menu, so the current layout stays unchanged.
     */
    private fun onClickDismiss() {
        DebugLog.e(TAG,"onClickDismiss called")
        controller.dismissMenu(this)
    }

    /**
     * The Gallery event is posted even when Gallery is already the current layout.
     */
    private fun onClickGallery() {
        DebugLog.e(TAG,"onClickGallery called")
        controller.dismissMenu(this)
        eventBus.post(scope, ZmFeatureDisplayEvent.Gallery(ZmFeatureDisplayEvent.Action.SHOW))
    }

    /**
     * This follows the same order as the gallery handler, dismissing first and then posting a
     * Speaker show event.
     */
    private fun onClickSpeaker() {
        DebugLog.e(TAG,"onClickSpeaker called")
        controller.dismissMenu(this)
        eventBus.post(scope, ZmFeatureDisplayEvent.Speaker(ZmFeatureDisplayEvent.Action.SHOW))
    }
}
