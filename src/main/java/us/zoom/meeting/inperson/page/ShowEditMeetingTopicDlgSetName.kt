package us.zoom.meeting.inperson.page

import androidx.compose.runtime.MutableState

/**
 * Stores the text typed into the meeting topic field.
 */
internal class ShowEditMeetingTopicDlgSetName(private val name: MutableState<String>) :
    Function1<String, Unit> {
    override fun invoke(text: String) {
        // Called on every change; the text is stored exactly as typed.
        ZmPersonalMeetingPage.setTopicStatic(name, text)
    }
}
