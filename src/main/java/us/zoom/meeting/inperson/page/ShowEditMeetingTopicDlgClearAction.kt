/*
 * Empties the shared topic state through the page's static setter when invoked as a click
 * callback.
 */
package us.zoom.meeting.inperson.page

import androidx.compose.runtime.MutableState

/**
 * Clears the meeting topic field.
 */
internal class ShowEditMeetingTopicDlgClearAction(private val name: MutableState<String>) :
    Function0<Unit> {
    override fun invoke() {
        ZmPersonalMeetingPage.setTopicStatic(name, "")
    }
}
