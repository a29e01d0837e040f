package us.zoom.meeting.inperson.page

import c0.d0_2

/**
 * Saves a non-empty topic and closes the edit meeting topic dialog.
 */
internal class ShowEditMeetingTopicDlgDone(
    private val page: ZmPersonalMeetingPage,
    private val name: d0_2<String>
) :
    Function0<Unit> {
    override fun invoke() {
        // An empty topic is never sent; the dialog closes either way.
        if (ZmPersonalMeetingPage.readTopicStatic(name).isNotEmpty()) {
            page.viewModel().updateMeetingTopic(name.value)
        }
        page.viewModel().dismissEditTopicDialog()
    }
}
