package us.zoom.component.businessline.meeting.layout.tablet.controller

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import us.zoom.component.businessline.meeting.events.ZmFeatureDisplayEvent
import us.zoom.component.businessline.meeting.layout.tablet.page.ZmTabletRightSidePage
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController
import us.zoom.proguard.MeetingEventBus

/**
 * Controller of the tablet layout: the route of the right side panel, empty while it is hidden.
 * The toolbar's participants and chat items show their panel; showing the panel already shown, or
 * a HIDE, hides it.
 */
class ZmTabletLayoutController(
    override val context: Context?,
    private val eventBus: MeetingEventBus,
) : ZmAbsComposePageController() {

    data class RightSidePageState(val route: String = "")

    private val _rightSidePageState = MutableStateFlow(RightSidePageState())
    val rightSidePageState: StateFlow<RightSidePageState> = _rightSidePageState.asStateFlow()

    override fun onPrepare() {
        super.onPrepare()
        clearScope.launch {
            eventBus.events.collect { event ->
                when (event) {
                    is ZmFeatureDisplayEvent.Plist -> toggle(ZmTabletRightSidePage.PLIST_ROUTE, event.action)
                    is ZmFeatureDisplayEvent.Chat -> toggle(ZmTabletRightSidePage.CHAT_ROUTE, event.action)
                }
            }
        }
    }

    private fun toggle(route: String, action: ZmFeatureDisplayEvent.Action) {
        val shown = _rightSidePageState.value.route == route
        _rightSidePageState.value =
            RightSidePageState(if (action == ZmFeatureDisplayEvent.Action.SHOW && !shown) route else "")
    }
}
