/*
 * Shows a Compose alert when joining a meeting fails, turning the numeric error code in the dialog
 * parameter into a localized message. MainPage builds the body from that message and a fixed
 * follow-up line separated by a blank line, and wires the single OK button to onConfirm.
 * Confirming first removes this page through the controller and then tells the controller the
 * alert was confirmed.
 */
package us.zoom.component.businessline.meeting.business.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import us.zoom.component.businessline.meeting.layout.common.controller.ZmMeetingAlertPageController
import us.zoom.prism.compose.widgets.dialog.ZMAlertDialog
import us.zoom.prism.compose.widgets.dialog.ZMAlertDialogVariations
import us.zoom.proguard.DebugLog
import us.zoom.proguard.JoinMeetingFailedParam
import us.zoom.proguard.MeetingDialogPage
import us.zoom.videomeetings.R

/**
 * The controller dismisses this page and receives the confirmation, while dialogParam supplies the
 * error code that picks the message.
 */
class JoinMeetingFailedDialog(
    private val controller: ZmMeetingAlertPageController,
    private val dialogParam: JoinMeetingFailedParam,
) : MeetingDialogPage {

    companion object {
        private const val TAG = "JoinMeetingFailedDialog"
    }

    @Composable
    private fun getConfErrorMessage(): String {
        // Each known code maps to one string resource. Code 9 and any unlisted code, such as 2,
        // both fall back to the unknown-error text.
        return when (dialogParam.errorCode) {
            9L -> stringResource(R.string.zm_msg_conffail_unknownerror_confirm, *arrayOf<Any>())
            1L -> stringResource(R.string.zm_msg_conffail_neterror_confirm, *arrayOf<Any>())
            3L -> stringResource(id = R.string.zm_msg_conffail_retry_confirm)
            11L -> stringResource(id = R.string.zm_msg_conffail_no_mmr_confirm)
            6L -> stringResource(id = R.string.zm_msg_conffail_callover_confirm)
            8L -> stringResource(id = R.string.zm_msg_conffail_callnotthere_confirm_167974)
            10L -> stringResource(id = R.string.zm_msg_conffail_needupdate_confirm)
            12L -> stringResource(id = R.string.zm_msg_conffail_locked_confirm)
            13L -> stringResource(id = R.string.zm_msg_conffail_single_meeting_restricted_confirm)
            14L -> stringResource(id = R.string.zm_msg_conffail_single_meeting_restricted_jbh_confirm)
            19L -> stringResource(id = R.string.zm_msg_conffail_webinar_register_full)
            20L -> stringResource(id = R.string.zm_msg_conffail_webinar_register_with_host_email)
            21L -> stringResource(id = R.string.zm_msg_conffail_webinar_register_with_panelist_email)
            22L -> stringResource(id = R.string.zm_msg_conffail_webinar_register_denied_241555)
            23L -> stringResource(id = R.string.zm_msg_conffail_webinar_register_enforce_login)
            27L -> stringResource(id = R.string.zm_msg_conffail_meeting_name_unvalid)
            28L -> stringResource(id = R.string.zm_msg_conffail_join_webinar_withsameemail)
            61L -> stringResource(id = R.string.zm_msg_conffail_cannot_rejoin_by_removed_44379)
            67L -> stringResource(id = R.string.zm_unable_to_join_meeting_msg_multiple_devices_155685)
            66L -> stringResource(id = R.string.zm_unable_to_join_meeting_msg_93170)
            else -> stringResource(R.string.zm_msg_conffail_unknownerror_confirm, *arrayOf<Any>())
        }
    }

    @Composable
    override fun MainPage() {
        // Called during composition because stringResource reads the current resources, so the
        // text follows the active configuration.
        val errorMessage = getConfErrorMessage()
        val additionalMessage = stringResource(R.string.zm_msg_confirm_join_message_90859, *arrayOf<Any>())

        // Only a confirm action is passed here, so the OK button is the only path in this code
        // that reaches onConfirm.
        ZMAlertDialog(
            // Prism Dialog Title 使用String类型而非Composable Lambda
            title = stringResource(id = R.string.zm_cmc_deeplink_title_552125),
            text = "$errorMessage\n\n$additionalMessage",
            variation = ZMAlertDialogVariations.Default,
            confirmText = stringResource(id = R.string.zm_btn_ok),
            onConfirmBtnClicked = { onConfirm() }
        )
    }

    private fun onDismiss() {
        controller.dismissPage(this)
    }

    private fun onConfirm() {
        DebugLog.e(TAG, "onConfirm called")
        // The page is dismissed before onAlertConfirmed runs, so the controller handles the
        // confirmation only after it has been asked to drop this page.
        controller.dismissPage(this)
        controller.onAlertConfirmed()
    }
}
