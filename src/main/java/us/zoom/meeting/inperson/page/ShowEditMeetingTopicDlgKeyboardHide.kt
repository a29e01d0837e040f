package us.zoom.meeting.inperson.page

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Keyboard action of the meeting topic field: hides the soft keyboard.
 */
internal class ShowEditMeetingTopicDlgKeyboardHide(
    private val keyboardController: SoftwareKeyboardController?
) :
    Function1<KeyboardActionScope, Unit> {
    override fun invoke(scope: KeyboardActionScope) {
        // If the controller is null, nothing happens; the action argument is ignored.
        keyboardController?.hide()
    }
}
