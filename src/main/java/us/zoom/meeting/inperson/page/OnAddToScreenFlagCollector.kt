/*
 * Receives boolean flag values and, for each true value, passes the page a callback that finishes
 * its activity through ZmPersonalMeetingPage.invokeOnAddToScreen.
 */
package us.zoom.meeting.inperson.page

import kotlinx.coroutines.flow.FlowCollector

internal class OnAddToScreenFlagCollector(
    private val page: ZmPersonalMeetingPage
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        onFlagChanged(value)
    }

    private fun onFlagChanged(value: Boolean) {
        // False values are dropped without any action.
        if (value) {
            ZmPersonalMeetingPage.invokeOnAddToScreen(
                page,
                OnAddToScreenEmitClick(
                    page
                )
            )
        }
    }
}
