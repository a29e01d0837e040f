/*
 * Click callback that finishes the page's attached activity, doing nothing when none is attached.
 */
package us.zoom.meeting.inperson.page

internal class OnAddToScreenEmitClick(private val page: ZmPersonalMeetingPage): () -> Unit {
    override fun invoke() {
        page.getHost().attachedActivity?.finish()
    }
}
