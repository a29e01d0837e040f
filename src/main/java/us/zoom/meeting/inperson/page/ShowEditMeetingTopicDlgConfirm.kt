package us.zoom.meeting.inperson.page

/**
 * Closes the edit meeting topic dialog without saving.
 */
internal class ShowEditMeetingTopicDlgConfirm(private val page: ZmPersonalMeetingPage) :
    Function0<Unit> {
    override fun invoke() {
        // Never calls updateMeetingTopic, so the edited text is not saved.
        page.getController().dismissEditTopicDialog()
    }
}
