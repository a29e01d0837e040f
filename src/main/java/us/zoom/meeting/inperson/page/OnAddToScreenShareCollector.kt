/*
 * Watches share info values. Only when both the meeting id and the leave token are present does it
 * pass the page a callback that starts sharing with that info.
 */
package us.zoom.meeting.inperson.page

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.FlowCollector
import us.zoom.proguard.ZmShareInfo

internal class OnAddToScreenShareCollector(
    private val page: ZmPersonalMeetingPage,
    private val activity: FragmentActivity
) : FlowCollector<ZmShareInfo> {
    override suspend fun emit(value: ZmShareInfo) {
        onShareInfoChanged(value)
    }

    private fun onShareInfoChanged(value: ZmShareInfo) {
        val meetingId = value.meetingId
        // Null and empty strings both fail these checks. For example, a value with a meeting id
        // but an empty leave token is skipped.
        if (!meetingId.isNullOrEmpty()) {
            val leaveToken = value.leaveToken
            if (!leaveToken.isNullOrEmpty()) {
                ZmPersonalMeetingPage.invokeOnAddToScreen(
                    page,
                    OnAddToScreenShareEmitClick(
                        page,
                        activity,
                        value
                    )
                )
            }
        }
    }
}
