/*
 * Exercises email and password sign-in, and email-code sign-up, on EmailPhoneLoginActivity against
 * the local BackendServer. Before each test, the app is pointed at a new server, a domain name is
 * saved in the session and config is loaded, all before any screen opens. signIn builds the screen
 * in email mode, fills in the fields and taps submit. await then runs the main looper in rounds
 * until a result appears, because requests answer on real threads. The tests check the screen that
 * opens next, the error toast and spinner, and that typing an emailed code creates the account on
 * the server.
 */
package com.galridex.reader.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import api.ApiClient
import backend.BackendServer
import com.galridex.reader.R
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.galridex.reader.utility.SessionUtility
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Email and password sign-in on the email/phone screen, against the backend stand-in's seeded learner. */
@RunWith(RobolectricTestRunner::class)
class EmailPhoneLoginActivityTest {

    @Before
    fun startServer() {
        // BackendServer.start returns the port, which becomes the base address the app's calls
        // use.
        System.setProperty("reader.backend", "http://127.0.0.1:${BackendServer.start(0)}/")
        // The domain name is saved before config loads, so the session already holds it when the
        // screen starts.
        SessionUtility.getInstance(ApplicationProvider.getApplicationContext<Context>()).setDomainName("sampleschool.example")
        // Config is loaded up front so the screen starts with it in place.
        ApiClient.loadConfig()
    }

    @After
    fun stopServer() {
        BackendServer.stop()
        // Clearing the address leaves nothing pointing at the stopped server for whatever runs
        // next in this JVM.
        System.clearProperty("reader.backend")
    }

    /** Opens the screen as the login chooser does for an email account, types the credentials and taps Next. */
    private fun signIn(password: String): Activity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), EmailPhoneLoginActivity::class.java)
            .putExtra("IS_EMAIL_LOGIN", true)
        val activity = Robolectric.buildActivity(EmailPhoneLoginActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.email_edit_text).setText("asha@sampleschool.example")
        activity.findViewById<EditText>(R.id.password_edit_text).setText(password)
        // Two seconds of looper time let work posted during setup and typing run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The tap sends the login request on a real thread, and its answer comes later.
        activity.findViewById<TextView>(R.id.submit_button).performClick()
        return activity
    }

    /** Lets the requests (on real threads) answer until done holds or ten seconds pass. */
    private fun <T> await(done: () -> T?): T? {
        // 200 rounds with a 50 ms sleep each make about ten seconds. idle runs only the tasks that
        // are due now.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // The first non-null value leaves await at once through a non-local return. Null means
            // keep waiting.
            done()?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun signInWithTheSeededLearnerReachesHome() {
        val activity = signIn("learner-pass")
        // nextStartedActivity stays null until the login answer makes the screen start another
        // activity.
        val home = await { shadowOf(activity).nextStartedActivity }
        assertEquals(HomeActivity::class.java.name, home?.component?.className)
        // The last dialog made is the progress spinner, and it must be gone after the answer.
        assertFalse("the spinner stays over the screen", ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        signIn("wrong")
        // The toast text is the message the server sent back for the failed login.
        val message = await { ShadowToast.getTextOfLatestToast() }
        assertEquals("Invalid email or password", message)
        assertFalse("the spinner stays over the screen", ShadowDialog.getLatestDialog().isShowing)
    }

    /** A new account's email code, opened as the create-account screen opens it, signs up once its digits are typed. */
    @Test
    fun typingANewAccountsEmailCodeSignsUp() {
        // The server's sendotp answer carries the code in its otp field, which the test then types
        // as a user would.
        val code = JSONObject(ApiClient.post("v2/signup/mobile/sendotp", mapOf("email" to "meera@sampleschool.example", "type" to "email")).body).getString("otp")
        val user = JSONObject().put("email", "sampleschool-meera@sampleschool.example").put("fname", "Meera").put("password", "meera-pass")
            .put("IS_SIGN_UP", true)
        val intent = Intent(ApplicationProvider.getApplicationContext(), EmailPhoneLoginActivity::class.java)
            .putExtra("PRIMARY_FIELD_VERIFICATION", "email").putExtra("USER_OBJ", user.toString())
        val activity = Robolectric.buildActivity(EmailPhoneLoginActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Setting the full code is the only input, and no submit tap follows.
        activity.findViewById<EditText>(R.id.otp_view).setText(code)
        // Polls the server's users for the new email until the record exists, then checks that its
        // first name was saved.
        assertEquals("Meera", await { BackendServer.find("users", "email", "meera@sampleschool.example")?.get("fname")?.asString })
    }
}
