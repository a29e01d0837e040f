/*
 * Click callback that starts sharing through the page's controller, using the meeting id and leave
 * token of the share info it was built with.
 */
package us.zoom.meeting.inperson.page

import androidx.fragment.app.FragmentActivity
import us.zoom.proguard.ZmShareInfo

internal class OnAddToScreenShareEmitClick(
    private val page: ZmPersonalMeetingPage,
    private val activity: FragmentActivity,
    private val shareInfo: ZmShareInfo
) : () -> Unit {
    override fun invoke() {
        page.getController().startShare(activity, shareInfo.meetingId, shareInfo.leaveToken)
    }
}
