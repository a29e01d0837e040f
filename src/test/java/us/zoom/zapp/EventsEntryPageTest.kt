/*
 * Opens the events entry fragment the way the app does, through ZappAppActivity.launch, then
 * builds the started activity and finds the fragment and its web view. The page loads nothing
 * until DigitalSignageZakManager reports a ZAK. Each load sends the ZAK and the client version as
 * extra headers, and a reload uses the session's current ZAK. Without a ZAK, a timeout toast
 * appears within ten seconds unless the activity is already gone. The ZEJsBridge is driven by
 * reflection, and it answers by evaluating a callback script, which answer parses.
 */
package us.zoom.zapp

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import us.zoom.hybrid.safeweb.core.ZmSafeWebView
import us.zoom.proguard.DigitalSignageZakManager
import us.zoom.proguard.MeetingSession
import us.zoom.proguard.SessionManager
import us.zoom.videomeetings.R
import us.zoom.zapp.fragment.ZappAppActivity
import us.zoom.zapp.onzoom.entrance.ZMEventsEntryFragment
import java.util.concurrent.TimeUnit

/** The events entry page, opened in the mini-app activity: its title bar, the ZAK it waits for, reloads. */
@RunWith(RobolectricTestRunner::class)
class EventsEntryPageTest {
    private lateinit var page: ZMEventsEntryFragment
    private lateinit var web: ZmSafeWebView
    private lateinit var app: ActivityController<ZappAppActivity>

    @Before
    fun signedOut() {
        // A fresh MeetingSession carries no ZAK from an earlier test, so every test starts signed
        // out.
        SessionManager.getInstance().session = MeetingSession()
    }

    private fun open() {
        val caller = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val args = bundleOf("url" to "https://events.example.com/lobby", "version" to "6.1", "lang" to "en")
        // launch only records an intent on the caller; the next line builds ZappAppActivity from
        // that recorded intent.
        ZappAppActivity.launch(caller, ZMEventsEntryFragment::class.java.name, args, 0, 0)
        app = Robolectric.buildActivity(ZappAppActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
        // single also asserts that the activity holds exactly one events fragment.
        page = app.get().supportFragmentManager.fragments.filterIsInstance<ZMEventsEntryFragment>().single()
        web = find(page.requireView())!!
    }

    /**
     * A depth-first search that returns the first ZmSafeWebView in a view tree, or null if there
     * is none.
     */
    private fun find(view: View): ZmSafeWebView? = when (view) {
        is ZmSafeWebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Pairs the last loaded URL with its zak header; the second value is null when no headers were
     * sent.
     */
    private fun loads() = shadowOf(web).lastLoadedUrl to shadowOf(web).lastAdditionalHttpHeaders?.get("zak")

    @Test
    fun thePageWaitsForTheZakLoadsWithItAndItsTitleBarsRefreshReloads() {
        open()
        val bar = page.requireView().findViewById<ViewGroup>(R.id.zapp_common_title_bar)
        assertEquals(View.VISIBLE, bar.findViewById<View>(R.id.ze_btn_refresh).visibility)
        assertEquals(View.GONE, bar.findViewById<View>(R.id.ze_btn_info).visibility)
        // No load has happened yet, because the page is still waiting for a ZAK.
        assertNull(shadowOf(web).lastLoadedUrl)

        DigitalSignageZakManager.Holder.getInstance().onZakRefreshed("zak-1")
        // The refreshed ZAK triggers a load at once, using the URL from the fragment arguments.
        assertEquals("https://events.example.com/lobby" to "zak-1", loads())
        assertEquals("6.1", shadowOf(web).lastAdditionalHttpHeaders["clientVersion"])

        SessionManager.getInstance().session.digitalSignageZak = "zak-2"
        // Refresh reads the session's ZAK when it is clicked, so the reload sends zak-2 and not
        // the zak-1 used first.
        bar.findViewById<View>(R.id.ze_btn_refresh).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://events.example.com/lobby" to "zak-2", loads())
        assertTrue(page.onbackpressed())
    }

    @Test
    fun withoutAZakThePageTimesOutAndOnceLoadedItsScriptCanAskForAReload() {
        open()
        // After ten seconds with no ZAK, the timeout toast has shown and still nothing has loaded.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS)
        assertEquals(page.getString(R.string.zm_ft_error_url_timeout), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(web).lastLoadedUrl)

        DigitalSignageZakManager.Holder.getInstance().onZakRefreshed("zak-3")
        // This is set after the ZAK arrives, so the reload below must pick up zak-4 and not zak-3.
        SessionManager.getInstance().session.digitalSignageZak = "zak-4"
        val bridge = shadowOf(web).getJavascriptInterface("ZEJsBridge")
        // The bridge is typed only as an object here, so postMessage is looked up and called by
        // reflection.
        val post = bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }
        post.invoke(bridge, """{"funcName":"clipboard.erase","callbackId":"1"}""")
        // A function name the bridge does not know is answered with 404.
        assertEquals(404, answer().getInt("resultCode"))
        post.invoke(bridge, """{"funcName":"reloadUrl","callbackId":"2"}""")
        shadowOf(Looper.getMainLooper()).idle()
        // reloadUrl answers 0 and, once the looper is idle, reloads with the session's current
        // ZAK.
        assertEquals(0, answer().getInt("resultCode"))
        assertEquals("https://events.example.com/lobby" to "zak-4", loads())
    }

    @Test
    fun closingThePageBeforeTheZakArrivesShowsNoTimeout() {
        open()
        // Destroying the activity before any ZAK arrives must cancel the pending timeout, so no
        // toast appears after ten seconds.
        app.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    private fun answer(): JSONObject {
        val js = shadowOf(web).lastEvaluatedJavascript
        // Takes the text between the first ", " and the last ")": for a script such as cb("2",
        // {"resultCode":0}) this gives {"resultCode":0}.
        return JSONObject(js.substring(js.indexOf(", ") + 2, js.lastIndexOf(')')))
    }
}
