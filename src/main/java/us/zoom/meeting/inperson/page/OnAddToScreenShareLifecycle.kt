/*
 * Runs the share-info collection each time the activity reaches CREATED and cancels it when the
 * activity is destroyed. The call suspends until then.
 */
package us.zoom.meeting.inperson.page

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal class OnAddToScreenShareLifecycle(
    private val activity: FragmentActivity,
    private val page: ZmPersonalMeetingPage
) {
    suspend operator fun invoke() {
        activity.repeatOnLifecycle(Lifecycle.State.CREATED) {
            OnAddToScreenShareRoutine(page, activity).invoke()
        }
    }
}
