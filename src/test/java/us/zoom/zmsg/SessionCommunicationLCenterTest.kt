/*
 * Checks that SessionCommunicationLCenter delivers OPEN_COMMENT triggers to a subscriber bound to
 * a fragment, for as long as that fragment lives. Only Intent payloads arrive, wrapped in an
 * IntentEvent, while a String payload is dropped. After the hosting activity is destroyed, a later
 * trigger reaches no one, so the received list keeps its single entry.
 */
package us.zoom.zmsg

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import us.zoom.proguard.IntentEvent
import us.zoom.zmsg.sessionaction.SessionCommunicateAction
import us.zoom.zmsg.view.action.SessionCommunicationLCenter

@RunWith(RobolectricTestRunner::class)
class SessionCommunicationLCenterTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun openCommentIntentsReachTheFragmentUntilItIsDestroyed() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = Fragment()
        // commitNow attaches the fragment immediately, so it is already in its host when it
        // subscribes.
        controller.get().supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        val received = mutableListOf<Any>()
        SessionCommunicationLCenter.subscribe(SessionCommunicateAction.OPEN_COMMENT, fragment) { received += it }
        // Delivery goes through the main looper, so every subscribe or trigger is followed by
        // idle.
        idle()

        val intent = Intent("open")
        SessionCommunicationLCenter.trigger(SessionCommunicateAction.OPEN_COMMENT, intent)
        SessionCommunicationLCenter.trigger(SessionCommunicateAction.OPEN_COMMENT, "not an intent")
        idle()
        // The expected IntentEvent is a new object, so the check depends on IntentEvent being
        // equal when it wraps the same intent.
        assertEquals(listOf<Any>(IntentEvent(intent)), received)

        controller.pause().stop().destroy()
        SessionCommunicationLCenter.trigger(SessionCommunicateAction.OPEN_COMMENT, Intent("late"))
        idle()
        assertEquals(1, received.size)
    }
}
