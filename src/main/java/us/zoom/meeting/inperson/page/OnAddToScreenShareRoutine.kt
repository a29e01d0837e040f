/*
 * Collects the controller's share-info flow into a collector bound to this page and activity,
 * suspending until the flow ends or the caller is cancelled.
 */
package us.zoom.meeting.inperson.page

import androidx.fragment.app.FragmentActivity

internal class OnAddToScreenShareRoutine(
    private val page: ZmPersonalMeetingPage,
    private val activity: FragmentActivity
) {
    suspend operator fun invoke() {
        page.getController().shareInfoFlow().collect(
            OnAddToScreenShareCollector(
                page,
                activity
            )
        )
    }
}
