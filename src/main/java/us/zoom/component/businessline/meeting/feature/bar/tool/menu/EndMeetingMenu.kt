/*
 * Shows a toolbar pop-up for ending or leaving the meeting and forwards each choice to
 * ZmToolbarPageController. MainPage wraps MenuContent in a ZMMenu, and tapping outside the menu
 * takes the same dismiss path as the Cancel button. Each handler logs, asks the controller to
 * dismiss this menu instance, and then, for end or leave, calls the matching meeting action. The
 * end button is offered only when MeetingRoleHelper.canEndMeeting() returns true, and that answer
 * is remembered for the lifetime of the composition.
 */
package us.zoom.component.businessline.meeting.feature.bar.tool.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import us.zoom.component.businessline.meeting.feature.bar.tool.controller.ZmToolbarPageController
import us.zoom.prism.compose.widgets.button.ButtonColors
import us.zoom.prism.compose.widgets.button.ButtonSize
import us.zoom.prism.compose.widgets.button.ZmBasicButton
import us.zoom.prism.compose.widgets.menu.ZMMenu
import us.zoom.proguard.DebugLog
import us.zoom.proguard.MeetingRoleHelper
import us.zoom.proguard.ToolbarMenu
import us.zoom.proguard.ToolbarMenuStyle
import us.zoom.videomeetings.R

class EndMeetingMenu(
    private val controller: ZmToolbarPageController,
    override val tag: String
) : ToolbarMenu {

    companion object {
        private const val TAG = "EndMeetingMenu"
    }

    @Composable
    override fun MainPage() {
        // Expanded is fixed at true, so the menu stays open until the controller acts on
        // dismissMenu(this).
        ZMMenu(
            expanded = true,
            onDismissRequest = { onClickDismiss() },
            modifier = Modifier
                .width(ToolbarMenuStyle.menuWidth())
                .background(ToolbarMenuStyle.menuBackground())
        ) {
            MenuContent()
        }
    }

    @Composable
    private fun MenuContent() {
        // Only shown the "end meeting" button when the user may end it
        val isHost = remember { MeetingRoleHelper.canEndMeeting() }
        // One content color is reused for the text of all three buttons.
        val buttonContentColor = Color(0xFFFFFFFE)
        val btnType = ButtonColors.Primary

        // Both custom color sets copy Primary's default colors and override only the container and
        // content colors, so the other color slots keep their Primary values.
        val btnEndMeetingColors = btnType.getColors().copy(
            containerColor = Color(0xFFDD004A),
            contentColor = buttonContentColor,
        )
        val btnCancelColors = btnType.getColors().copy(
            containerColor = Color(0x1AFFFFFF),
            contentColor = buttonContentColor,
        )

        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (isHost) {
                ZmBasicButton(
                    modifier = Modifier.fillMaxWidth(),
                    variation = btnType,
                    text = stringResource(id = R.string.zm_sip_meet_inmeeting_dialog_end_108086),
                    onClick = { onClickEndMeeting() },
                    customButtonColors = btnEndMeetingColors,
                    size = ButtonSize.Large
                )
                // The spacer sits inside the if, so no gap is left above Leave when the end button
                // is hidden.
                Spacer(modifier = Modifier.height(12.dp))
            }

            // Leave takes btnEndMeetingColors when the end button is hidden, so the topmost button
            // gets that container color either way. A user who can end the meeting sees
            // btnCancelColors here instead.
            ZmBasicButton(
                modifier = Modifier.fillMaxWidth(),
                variation = btnType,
                text = stringResource(id = R.string.zm_sip_meet_inmeeting_dialog_leave_108086),
                onClick = { onClickLeaveMeeting() },
                customButtonColors = if (isHost) btnCancelColors else btnEndMeetingColors,
                size = ButtonSize.Large
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Cancel keeps the Tertiary colors and overrides only its text color.
            ZmBasicButton(
                modifier = Modifier.fillMaxWidth(),
                variation = ButtonColors.Tertiary,
                text = stringResource(id = R.string.zm_btn_cancel),
                onClick = { onClickDismiss() },
                customTextColor = buttonContentColor,
                size = ButtonSize.Large
            )
        }
    }

    private fun onClickDismiss() {
        DebugLog.e(TAG, "onClickDismiss called")
        controller.dismissMenu(this)
    }

    /**
     * The menu is dismissed before the controller ends the meeting. Leaving the meeting follows
     * the same order.
     */
    private fun onClickEndMeeting() {
        DebugLog.e(TAG, "onClickEndMeeting called")
        controller.dismissMenu(this)
        controller.endMeeting()
    }

    private fun onClickLeaveMeeting() {
        DebugLog.e(TAG, "onClickLeaveMeeting called")
        controller.dismissMenu(this)
        controller.leaveMeeting()
    }
}
