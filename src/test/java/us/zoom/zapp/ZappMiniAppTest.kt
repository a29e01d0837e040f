/*
 * Launches ZappAppActivity with the mini-app fragment at a given URL and drives the page's
 * UniteJsBridge the way the page's script would. call posts a JSON message, idles the main looper,
 * and parses the answer out of the last evaluated script. One test writes to and reads from the
 * clipboard, then closes the activity through webview.closeWebview. The other test checks the
 * refusal codes: 403 for a page on http, 404 for an unknown function, and 400 for missing params
 * or a body that is not JSON, the last two after a new intent has moved the page to https.
 */
package us.zoom.zapp

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import us.zoom.hybrid.safeweb.core.ZmSafeWebView
import us.zoom.proguard.UniteJsBridge
import us.zoom.zapp.fragment.ZappAppActivity
import us.zoom.zapp.fragment.ZappAppFragment

/** A mini-app as the app launches it: ZappAppActivity with the mini-app page at a given URL. */
@RunWith(RobolectricTestRunner::class)
class ZappMiniAppTest {
    private lateinit var launched: ActivityController<ZappAppActivity>
    private lateinit var app: ZappAppActivity
    private lateinit var web: ZmSafeWebView

    private fun open(url: String) {
        val caller = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The URL reaches the fragment through its arguments under ARG_URL.
        ZappAppActivity.launch(caller, ZappAppFragment::class.java.name, bundleOf(ZappAppFragment.ARG_URL to url), 0, 0)
        launched = Robolectric.buildActivity(ZappAppActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
        app = launched.get()
        // The web view is found by searching the whole window from the decor view down.
        web = find(app.window.decorView)!!
    }

    private fun find(view: View): ZmSafeWebView? = when (view) {
        is ZmSafeWebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    /** What the page's script does: post a call and get the answer its callback receives. */
    private fun call(message: String): JSONObject {
        (shadowOf(web).getJavascriptInterface("UniteJsBridge") as UniteJsBridge).postMessage(message)
        // Idling lets the answer be evaluated before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(web).lastEvaluatedJavascript
        // Keeps the text between the first ", " and the last ")", which is the JSON passed to the
        // callback.
        return JSONObject(js.substring(js.indexOf(", ") + 2, js.lastIndexOf(')')))
    }

    /**
     * A getter, so each use reads the clipboard service from the current app activity.
     */
    private val clipboard get() = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    @Test
    fun theMiniAppsPageLoadsAndItsScriptUsesTheClipboardAndCloses() {
        open("https://apps.example.com/notes")
        assertEquals("https://apps.example.com/notes", shadowOf(web).lastLoadedUrl)

        assertEquals(0, call("""{"funcName":"clipboard.write","params":{"text":"standup at 10"},"callbackId":"1"}""").getInt("resultCode"))
        // The write must have put the text on the system clipboard as the first item of the
        // primary clip.
        assertEquals("standup at 10", clipboard.primaryClip!!.getItemAt(0).text)
        val read = call("""{"funcName":"clipboard.read","callbackId":"2"}""")
        assertEquals("standup at 10", read.getJSONObject("data").getString("text"))

        call("""{"funcName":"webview.closeWebview","callbackId":"3"}""")
        // closeWebview finishes the whole hosting activity.
        assertTrue(app.isFinishing)
    }

    @Test
    fun callsThatAreUnknownMalformedOrFromAPageNotOnHttpsAreRefused() {
        open("http://apps.example.com/notes")
        // On an http page the write is refused with 403, and the clipboard stays empty.
        assertEquals(403, call("""{"funcName":"clipboard.write","params":{"text":"x"},"callbackId":"1"}""").getInt("resultCode"))
        assertFalse(clipboard.hasPrimaryClip())
        assertEquals(404, call("""{"funcName":"clipboard.erase","callbackId":"2"}""").getInt("resultCode"))

        // The new intent carries new fragmentArguments, so the same activity reloads at the https
        // URL.
        launched.newIntent(Intent().putExtra("fragmentArguments", bundleOf(ZappAppFragment.ARG_URL to "https://apps.example.com/b")))
        assertEquals("https://apps.example.com/b", shadowOf(web).lastLoadedUrl)
        // On https the bridge does answer, but a write without text gets 400, and so does a
        // message that is not JSON.
        assertEquals(400, call("""{"funcName":"clipboard.write","params":{},"callbackId":"3"}""").getInt("resultCode"))
        assertEquals(400, call("not json").getInt("resultCode"))
    }
}
