/*
 * Click callback that sends the top bar's more tap to the page.
 */
package us.zoom.meeting.inperson.page

internal class TopBarMoreClick(private val page: ZmPersonalMeetingPage): () -> Unit {
    override fun invoke() {
        page.onMore()
    }
}
