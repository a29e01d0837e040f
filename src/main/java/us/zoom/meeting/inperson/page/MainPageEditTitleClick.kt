/*
 * Click callback that asks the page's controller to edit the meeting title.
 */
package us.zoom.meeting.inperson.page

internal class MainPageEditTitleClick(private val page: ZmPersonalMeetingPage): () -> Unit {
    override fun invoke() {
        page.getController().editMeetingTitle()
    }
}
