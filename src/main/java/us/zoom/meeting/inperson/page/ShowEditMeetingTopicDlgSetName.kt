package us.zoom.meeting.inperson.page

import c0.d0_2

/**
 * Stores the text typed into the meeting topic field.
 */
internal class ShowEditMeetingTopicDlgSetName(private val name: d0_2<String>) :
    Function1<String, Unit> {
    override fun invoke(it: String) {
        // Called on every change; the text is stored exactly as typed.
        ZmPersonalMeetingPage.setTopicStatic(name, it)
    }
}
