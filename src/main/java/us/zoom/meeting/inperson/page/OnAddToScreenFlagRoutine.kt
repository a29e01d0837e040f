/*
 * Collects the controller's meeting-ended flow into OnAddToScreenFlagCollector, suspending while
 * that flow keeps emitting.
 */
package us.zoom.meeting.inperson.page

internal class OnAddToScreenFlagRoutine(private val page: ZmPersonalMeetingPage) {
    suspend operator fun invoke() {
        page.getController().meetingEnded().collect(
            OnAddToScreenFlagCollector(
                page
            )
        )
    }
}
