package com.galridex.reader.home.livesessions

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import api.ApiClient
import backend.BackendServer
import com.galridex.reader.utility.SessionUtility
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The seeded learner on a free webinar's landing page, as a live session card opens it (its id alone). */
@RunWith(RobolectricTestRunner::class)
class LiveSessionsLandingPageActivityTest {

    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun signIn() {
        System.setProperty("reader.backend", "http://127.0.0.1:${BackendServer.start(0)}/")
        SessionUtility.getInstance(context).setDomainName("sampleschool.example")
        ApiClient.loadConfig()
        val user = JSONObject(ApiClient.post("login", mapOf("email" to "asha@sampleschool.example", "password" to "learner-pass")).body)
        SessionUtility.getInstance(context).saveLoginDetails(user.getString("userEmail"), "learner-pass", "", "", user.getString("userId"), user.getString("authToken"))
    }

    @After
    fun stopServer() {
        BackendServer.stop()
        System.clearProperty("reader.backend")
    }

    private fun <T> await(done: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun aSeatClaimThatFailsLeavesTheButtonToTryAgain() {
        val open = Intent(context, LiveSessionsLandingPageActivity::class.java).putExtra("ITEM_ID", "webinar-exam-tips")
        val page = Robolectric.buildActivity(LiveSessionsLandingPageActivity::class.java, open).setup().get()
        val claim = await { page.binding.registerBtn.takeIf { it.text.toString() == "Claim free seat" } }
        System.setProperty("reader.backend", "http://127.0.0.1:1/") // the network drops
        claim.performClick()
        assertEquals("Something went wrong", await { ShadowToast.getTextOfLatestToast() })
        assertTrue(claim.isEnabled)
        assertFalse(claim.isPressed)
    }
}
