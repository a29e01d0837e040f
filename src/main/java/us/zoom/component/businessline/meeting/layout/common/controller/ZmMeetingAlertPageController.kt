package us.zoom.component.businessline.meeting.layout.common.controller

import android.content.Context
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import us.zoom.component.clientbase.uicore.compose.ZmAbsComposePageController
import us.zoom.proguard.AlertEvent
import us.zoom.proguard.MeetingDialogPage

/**
 * Controller of the meeting's alert page: the dialog shown now (none at first) and the events of
 * its end. Dismissing the shown dialog clears it and reports Dismissed, which closes the page host.
 */
class ZmMeetingAlertPageController(
    override val context: Context?,
) : ZmAbsComposePageController() {

    data class AlertState(val alertComponent: MeetingDialogPage? = null)

    private val _alertFlow = MutableStateFlow(AlertState())
    val alertFlow: StateFlow<AlertState> = _alertFlow.asStateFlow()

    private val _alertEventFlow = MutableSharedFlow<AlertEvent>(extraBufferCapacity = 8)
    val alertEventFlow: SharedFlow<AlertEvent> = _alertEventFlow.asSharedFlow()

    /** Shows the dialog in place of any other. */
    fun showPage(page: MeetingDialogPage) {
        _alertFlow.value = AlertState(page)
    }

    /** Takes the dialog away, if it is the one shown, and the meeting goes on. */
    fun removePage(page: MeetingDialogPage) {
        if (_alertFlow.value.alertComponent === page) _alertFlow.value = AlertState()
    }

    /** The user canceled what the alert asked for: the meeting can't go on and its page host closes. */
    fun onAlertCanceled() {
        _alertEventFlow.tryEmit(AlertEvent.Dismissed)
    }

    /** Removes the dialog if it is the one shown; a dialog not shown changes nothing. */
    fun dismissPage(page: MeetingDialogPage) {
        if (_alertFlow.value.alertComponent === page) {
            _alertFlow.value = AlertState()
            _alertEventFlow.tryEmit(AlertEvent.Dismissed)
        }
    }

    /** Reports that the user confirmed the alert. */
    fun onAlertConfirmed() {
        _alertEventFlow.tryEmit(AlertEvent.Confirmed)
    }
}
