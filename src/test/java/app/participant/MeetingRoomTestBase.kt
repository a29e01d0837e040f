package app.participant

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.meeting.MeetingOptionsSheet
import app.setup.SetupFragment
import app.uikit.ChatRegistry
import com.galridex.reader.R
import com.mireto.realtimekit.ui.screens.RtkMeetingActivity
import org.robolectric.Shadows.shadowOf
import uikit.UiKitManager
import webinar.WebinarFragment
import androidx.startup.InitializationProvider
import app.meeting.config.AuthConfig
import backend.BackendServer
import backend.MeetingSocket
import errors.MeetingError
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Starts the meeting server stand-in for a test and points the meeting engine at it. */
abstract class MeetingRoomTestBase {

    @Before
    fun startMeetingServer() {
        // The kit asks for them as a meeting starts: the user allowed them on this device before.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*mediaPermissions)
        // The app's start runs the manifest's initializers (WebRTC's among them) through this provider.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.galridex.reader.androidx-startup")
        val api = "http://127.0.0.1:${BackendServer.start(0)}"
        System.setProperty("reader.meeting.api", api)
        System.setProperty("reader.meeting.collector", "$api/api/v1/message")
        System.setProperty("reader.meeting.socket", MeetingSocket.url())
        System.setProperty("reader.meeting.location", "$api/location")
    }

    /** The device permissions the kit asks for as a meeting starts: microphone, camera and Bluetooth audio. */
    protected val mediaPermissions = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT)

    /** The meetings this test made; they leave when it ends, as the app's screens leave theirs, so no call-stats loop outlives its test. */
    protected val meetings = ArrayList<RealtimeKitMeeting>()

    @After
    fun stopMeetingServer() {
        var left = 0
        meetings.forEach { it.leaveRoom({ left++ }, { left++ }) }
        waitFor { left == meetings.size }
        ShadowLooper.idleMainLooper()
        BackendServer.stop()
        System.clearProperty("reader.meeting.api")
        System.clearProperty("reader.meeting.socket")
        System.clearProperty("reader.meeting.collector")
        System.clearProperty("reader.meeting.location")
    }

    /** Runs the main looper until [done] holds; fails if it still doesn't after 15 s. */
    protected fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("Still not so after 15 s")
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    /** A meeting that has initialised with the token. */
    protected fun initialisedMeeting(token: String): RealtimeKitMeeting {
        val meeting = RealtimeKitMeetingFactory.createClient(Robolectric.buildActivity(Activity::class.java).setup().get())
        var error: MeetingError? = null
        var initialised = false
        meeting.init(AuthConfig(token, true, true), { initialised = true }, { error = it })
        waitFor { initialised || error != null }
        assertNull(error?.message, error)
        meetings.add(meeting)
        return meeting
    }

    /** A meeting that has initialised with the token and joined its room. */
    protected fun joinedMeeting(token: String): RealtimeKitMeeting {
        val meeting = initialisedMeeting(token)
        var error: MeetingError? = null
        var joined = false
        meeting.joinRoom({ joined = true }, { error = it })
        waitFor { joined || error != null }
        assertNull(error?.message, error)
        return meeting
    }

    /** The kit's meeting screen (RtkMeetingActivity) as a host app starts it with the token, joined from its setup screen. */
    protected fun kitMeetingScreen(token: String): WebinarFragment {
        val screen = kitScreenJoining(token)
        waitFor { (screen.supportFragmentManager.fragments.lastOrNull() as? WebinarFragment)?.view != null }
        meetings.add(ChatRegistry.meeting)
        return screen.supportFragmentManager.fragments.last() as WebinarFragment
    }

    /** The kit's meeting screen as a host app starts it with [token], its setup screen's join tapped; [answer] answers the kit's permission request on the host. */
    internal fun kitScreenJoining(token: String, answer: (Activity) -> Unit = {}): RtkMeetingActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UiKitManager(RealtimeKitMeetingFactory.createClient(host), AuthConfig(token, true, true)).startMeeting(host)
        val screen = Robolectric.buildActivity(RtkMeetingActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        answer(host)
        waitFor { screen.supportFragmentManager.fragments.lastOrNull() is SetupFragment }
        screen.findViewById<View>(R.id.rtkjoinbutton_setup_screen).performClick()
        return screen
    }

    /** Taps the meeting screen's "more" and then the options sheet's [row]; returns the sheet it opens. */
    protected inline fun <reified T : Fragment> sheetFromOptions(meetingScreen: WebinarFragment, row: Int): T {
        meetingScreen.requireView().findViewById<View>(R.id.rtkmoretoggle_rtk_webinar_controlbar).performClick()
        ShadowLooper.idleMainLooper()
        val options = meetingScreen.childFragmentManager.findFragmentByTag("RtkMeetingOptions") as MeetingOptionsSheet
        options.requireView().findViewById<View>(row).performClick()
        ShadowLooper.idleMainLooper()
        return options.childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /** The texts that a view and its children show, laid out on a phone's screen. */
    protected fun shownTexts(root: View): List<String> {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, 1080, root.measuredHeight)
        fun collect(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
            else -> emptyList()
        }
        return collect(root)
    }
}
