/*
 * Runs DyteLiveClassActivity, the screen where a learner waits for a live class, against
 * BackendServer on a free local port. liveClass builds the extras the course contents would pass,
 * and TIME_TO_LIVE sets how far ahead the class is. One test signs in through ApiClient and saves
 * the session, then waits on real time for the screen to open the meeting and asks the meeting
 * endpoint who the token belongs to. The other tests drive the lifecycle through the activity
 * controller and check the download receivers and the countdown shown in timer_text.
 */
package com.galridex.reader.activity

import android.app.Activity
import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import api.ApiClient
import backend.BackendServer
import com.galridex.reader.R
import com.galridex.reader.utility.SessionUtility
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** A learner waits on a live class opened from the course contents; once the server says it is live, the meeting screen opens with a token the meeting server accepts, and leaving the meeting returns to the contents. */
@RunWith(RobolectricTestRunner::class)
class DyteLiveClassActivityTest {

    /**
     * The port is kept so the test can call the server's meeting endpoint directly.
     */
    private var port = 0

    @Before
    fun startServer() {
        // start(0) lets the server pick a free port and returns it.
        port = BackendServer.start(0)
        System.setProperty("reader.backend", "http://127.0.0.1:$port/")
    }

    @After
    fun stopServer() {
        BackendServer.stop()
    }

    /** The extras the course contents put for a meeting class that was not live yet when opened, timeToLive seconds ahead. */
    private fun liveClass(timeToLive: Long) = Intent(ApplicationProvider.getApplicationContext(), DyteLiveClassActivity::class.java)
        .putExtra("COURSE_ID", "course-physics").putExtra("ITEM_ID", "live-physics-1")
        .putExtra("CHAT_TOKEN", "").putExtra("ADMIN_ID", "admin-sampleschool")
        .putExtra("GROUP_CHAT_MESSAGE_LIMIT", 500L).putExtra("PRIVATE_CHAT_MESSAGE_LIMIT", 100L)
        .putExtra("CHAT_ENABLED", true).putExtra("PRIVATE_CHAT_ENABLED", true).putExtra("USER_BLOCKED_FOR_CHAT", false)
        .putExtra("SHOW_DOWNLOAD_NOTES", "").putExtra("TIME_TO_LIVE", timeToLive).putExtra("IS_STREAM_ENDED", false)
        .putExtra("PRE_LIVE_MESSAGE", "The class starts soon").putExtra("POST_LIVE_MESSAGE", "The class has ended")
        .putExtra("COURSE_ASSET_TYPE", "graphyliveV2").putExtra("START_DATE", "01 January 2026 00:00")
        .putExtra("DYTE_PARTICIPANT_AUTH_TOKEN", "").putExtra("IS_LIVE", false)

    @Test
    fun classThatIsLiveOpensItsMeetingForTheLearner() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val login = mapOf("email" to "sampleschool-asha@sampleschool.example", "password" to "learner-pass")
        // Signs in through the API rather than the login screen.
        val user = JSONObject(ApiClient.post("login", login).body)
        // Saves the session the way sign-in does, so the screen's requests carry this learner's
        // token.
        SessionUtility.getInstance(context).saveLoginDetails(user.getString("userEmail"), "learner-pass", "", "", user.getString("userId"), user.getString("authToken"))
        // A zero-second wait makes the class due at once.
        val activity = Robolectric.buildActivity(DyteLiveClassActivity::class.java, liveClass(0L)).setup().get()
        // The screen asks the server again after 5 s; the call runs on a thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Waits up to 15 s of real time, because the server call runs on a thread while the looper
        // is idled in between.
        val end = System.currentTimeMillis() + 15000
        // peekNextStartedActivity does not consume the intent, so nextStartedActivity below still
        // returns it.
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val meeting = shadowOf(activity).nextStartedActivity
        assertNotNull(meeting)
        assertEquals(DyteMeetingActivity::class.java.name, meeting.component!!.className)
        assertEquals("live-physics-1", meeting.getStringExtra("ITEM_ID"))
        // The meeting server knows the token's participant: the signed-in learner.
        val details = URL("http://127.0.0.1:$port/v2/internals/participant-details").openConnection() as HttpURLConnection
        details.setRequestProperty("Authorization", "Bearer " + meeting.getStringExtra("DYTE_PARTICIPANT_AUTH_TOKEN"))
        assertEquals(200, details.responseCode)
        val participant = JSONObject(details.inputStream.bufferedReader().readText()).getJSONObject("data").getJSONObject("participant")
        assertEquals("Asha Rao", participant.getString("name"))
        // Leaving the class's meeting returns to the course contents: this screen closes.
        shadowOf(activity).receiveResult(meeting, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingAndReturningKeepsOneDownloadReceiver() {
        // Counts the receivers registered on the application for the download-complete broadcast.
        val receivers = { shadowOf(ApplicationProvider.getApplicationContext<Application>()).getReceiversForIntent(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size }
        val screen = Robolectric.buildActivity(DyteLiveClassActivity::class.java, liveClass(3600L)).setup()
        val open = receivers()
        // Two full leave-and-return cycles. An equal count afterwards shows that returning does
        // not add a receiver without one going away.
        screen.pause().stop().restart().resume().pause().stop().restart().resume()
        assertEquals(open, receivers())
    }

    @Test
    fun aRecreatedScreenKeepsCountingDownToTheClass() {
        val screen = Robolectric.buildActivity(DyteLiveClassActivity::class.java, liveClass(3600L)).setup()
        // 10 s of looper time pass, leaving 3590 s of the hour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val timer = screen.get().findViewById<TextView>(R.id.timer_text)
        // After 11 s in all, 3589 s remain, which is 59 min 49 s. The prefix accepts that without
        // pinning the seconds, and the text doubles as the failure message.
        assertTrue(timer.text.toString(), timer.text.startsWith("00h:59m:"))
    }

    @Test
    fun aClosedScreenStopsItsCountdown() {
        val screen = Robolectric.buildActivity(DyteLiveClassActivity::class.java, liveClass(3600L)).setup()
        val timer = screen.get().findViewById<TextView>(R.id.timer_text)
        screen.pause().stop().destroy()
        // The text is captured right after destroy, so any later tick would change it.
        val shown = timer.text.toString()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Five more seconds leave the text unchanged, so no tick reached the view after the screen
        // closed.
        assertEquals(shown, timer.text.toString())
    }
}
