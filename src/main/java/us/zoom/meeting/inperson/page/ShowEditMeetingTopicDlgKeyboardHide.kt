package us.zoom.meeting.inperson.page

import M.w_2
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Keyboard action of the meeting topic field: hides the soft keyboard.
 */
internal class ShowEditMeetingTopicDlgKeyboardHide(
    private val keyboardController: SoftwareKeyboardController?
) :
    Function1<w_2, Unit> {
    override fun invoke(it: w_2) {
        // If the controller is null, nothing happens; the action argument is ignored.
        keyboardController?.hide()
    }
}
