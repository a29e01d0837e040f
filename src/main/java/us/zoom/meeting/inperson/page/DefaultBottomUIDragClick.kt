/*
 * Click callback that forwards to the page's default bottom bar drag handler.
 */
package us.zoom.meeting.inperson.page

internal class DefaultBottomUIDragClick(private val page: ZmPersonalMeetingPage): () -> Unit {
    override fun invoke() {
        page.onDefaultBottomBarDrag()
    }
}
