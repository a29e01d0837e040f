/*
 * Click callback that forwards a tap on the content list to the page.
 */
package us.zoom.meeting.inperson.page

internal class CustomerScaffoldContentClick(private val page: ZmPersonalMeetingPage): () -> Unit {
    override fun invoke() {
        page.onContentClicked()
    }
}
