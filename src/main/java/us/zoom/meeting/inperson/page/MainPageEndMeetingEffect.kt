/*
 * Shows an end-meeting confirmation dialog when the given state is true. The dialog cannot be
 * dismissed by back or an outside tap, so the user's choice always reaches the page's controller
 * as either end or cancel.
 */
package us.zoom.meeting.inperson.page

import androidx.compose.runtime.State
import us.zoom.prism.dialog.ZmPrismDialogBuilder
import us.zoom.videomeetings.R

internal class MainPageEndMeetingEffect(
    private val page: ZmPersonalMeetingPage,
    private val showEndMeetingDialog: State<Boolean>
) {
    suspend operator fun invoke() {
        // The state is read once per call, so nothing is shown if it is false at that moment.
        if (showEndMeetingDialog.value) {
            // With no attached activity there is nothing to show the dialog on, so the call does
            // nothing.
            page.getHost().attachedActivity?.let { hostActivity ->
                ZmPrismDialogBuilder(hostActivity)
                    .setTitle(R.string.zm_text_f2f_end_meeting_dlg_title_801548)
                    .setMessage(R.string.zm_text_f2f_end_meeting_dlg_msg_801548)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(R.string.zm_btn_end_meeting) { _, _ ->
                        page.getController().endMeeting() }
                    .setNegativeButton(R.string.zm_btn_cancel) { _, _ ->
                        page.getController().cancelEndMeeting() }
                    .create()
                    .show()
            }
        }
    }
}
