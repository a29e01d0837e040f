package us.zoom.meeting.inperson.page

import androidx.compose.runtime.MutableState

/**
 * Saves a non-empty topic and closes the edit meeting topic dialog.
 */
internal class ShowEditMeetingTopicDlgDone(
    private val page: ZmPersonalMeetingPage,
    private val name: MutableState<String>
) :
    Function0<Unit> {
    override fun invoke() {
        // An empty topic is never sent; the dialog closes either way.
        if (ZmPersonalMeetingPage.readTopicStatic(name).isNotEmpty()) {
            page.getController().updateMeetingTopic(name.value)
        }
        page.getController().dismissEditTopicDialog()
    }
}
