package us.zoom.meeting.inperson.page

import c0.d0_2

/**
 * Clears the meeting topic field.
 */
internal class ShowEditMeetingTopicDlgClearAction(private val name: d0_2<String>) :
    Function0<Unit> {
    override fun invoke() {
        // Done will not save the cleared, empty topic; it only closes.
        ZmPersonalMeetingPage.setTopicStatic(name, "")
    }
}
