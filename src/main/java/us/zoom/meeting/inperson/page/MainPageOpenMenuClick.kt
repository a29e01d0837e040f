/*
 * Click callback that asks the page's controller to open the more menu.
 */
package us.zoom.meeting.inperson.page

internal class MainPageOpenMenuClick(private val page: ZmPersonalMeetingPage): () -> Unit {
    override fun invoke() {
        page.getController().openMoreMenu()
    }
}
