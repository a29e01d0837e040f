/*
 * Click callback that sends the top bar's back tap to the page.
 */
package us.zoom.meeting.inperson.page

internal class TopBarBackClick(private val page: ZmPersonalMeetingPage): () -> Unit {
    override fun invoke() {
        page.onBack()
    }
}
