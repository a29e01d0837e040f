/*
 * Drives the sign-up and profile-field screens under Robolectric against a local BackendServer,
 * then reads the server's stored user records to check what the screens sent. Each test gets a
 * fresh server in startServer, which also points the backend property at it, sets the session's
 * domain and loads the config through ApiClient; stopServer stops the server and clears the
 * property. Requests answer on real threads, so results are read through await, which idles the
 * main looper and sleeps in turns. Guarded buttons are pressed through click, which first moves
 * the looper clock forward. The test that changes the default time zone restores it in finally.
 */
package com.galridex.reader.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import api.ApiClient
import backend.BackendServer
import com.galridex.reader.R
import com.galridex.reader.activity.CompleteUserDetailsActivity
import com.galridex.reader.activity.VerifyEmailActivity
import com.galridex.reader.fragments.OtpBottomSheet
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.onboarding.activities.CreateNewAccountActivity
import com.galridex.reader.onboarding.activities.CustomFieldsActivity
import com.galridex.reader.utility.SessionUtility
import com.google.gson.JsonObject
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate
import java.util.TimeZone

/** Sign-up on the create-account and profile-fields screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    /**
     * A getter rather than a stored value, so every use calls SessionUtility.getInstance with the
     * current test's application context.
     */
    private val session get() = SessionUtility.getInstance(ApplicationProvider.getApplicationContext<Context>())

    @Before
    fun startServer() {
        // The value start returns is used as the port, so the URL names this test's server; it is
        // set before loadConfig runs below.
        System.setProperty("reader.backend", "http://127.0.0.1:${BackendServer.start(0)}/")
        session.setDomainName("sampleschool.example")
        // Runs after the domain is set, so the config is loaded for that organisation.
        ApiClient.loadConfig()
    }

    @After
    fun stopServer() {
        // Stopping here and clearing the property below leaves nothing for the next test's
        // startServer to meet.
        BackendServer.stop()
        System.clearProperty("reader.backend")
    }

    /** Lets the requests (on real threads) answer until done holds or ten seconds pass. */
    private fun <T> await(done: () -> T?): T? {
        // At most 200 rounds with a 50 ms sleep, about ten seconds; on timeout the null result
        // makes the caller's assertEquals fail against its expected value.
        repeat(200) {
            // Idling first runs whatever the worker threads posted back to the main thread before
            // done is checked.
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    /** Clicks after a second: the buttons' safe-click guard drops clicks within 1 s of clock zero. */
    private fun click(activity: Activity, id: Int) {
        // Advancing the paused looper clock takes no real time, and each call moves it forward a
        // further second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<android.view.View>(id).performClick()
    }

    /**
     * Looks up the "users" collection by email and returns the server's live record, or null when
     * none matches.
     */
    private fun user(email: String): JsonObject? = BackendServer.find("users", "email", email)

    @Test
    fun signUpCreatesTheAccountAndGoesHome() {
        val activity = Robolectric.buildActivity(CreateNewAccountActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edt_name).setText("Meera")
        activity.findViewById<EditText>(R.id.edt_email).setText("meera@sampleschool.example")
        activity.findViewById<EditText>(R.id.edt_password).setText("meera-pass")
        click(activity, R.id.btn_get_started)

        // nextStartedActivity removes the intent it returns, so await yields the first screen the
        // activity starts.
        val home = await { shadowOf(activity).nextStartedActivity }
        assertEquals(HomeActivity::class.java.name, home?.component?.className)
        assertEquals("Meera", user("meera@sampleschool.example")?.get("fname")?.asString)
        // The session's user id must equal the id the server stored for the new account.
        assertEquals(user("meera@sampleschool.example")?.get("userId")?.asString, session.getUserId())
    }

    @Test
    fun aBuyersSignUpAfterPaymentShowsTheirEmailWithoutThePrefix() {
        // The email carries a "sampleschool-" prefix before its local part; the assertion below
        // expects the field to show it with that prefix removed.
        val buyer = JSONObject().put("email", "sampleschool-priya@sampleschool.example").put("fname", "Priya")
        val intent = Intent(ApplicationProvider.getApplicationContext(), CreateNewAccountActivity::class.java)
            .putExtra("IS_POST_PAYMENT", true).putExtra("USER_OBJ", buyer.toString())
        val activity = Robolectric.buildActivity(CreateNewAccountActivity::class.java, intent).setup().get()
        // No click is needed: the field is filled while setup creates the screen from USER_OBJ.
        assertEquals("priya@sampleschool.example", activity.findViewById<EditText>(R.id.edt_email).text.toString())
    }

    @Test
    fun customFieldsAreSentWithTheSignUp() {
        val field = JSONObject().put("key", "city").put("label", "City").put("type", "text").put("required", true)
        // Replaces the config's userProfileFields with one required text field and saves the
        // config back as a string before the screen is built.
        session.setConfig(session.configObject.put("userProfileFields", JSONArray().put(field)).toString())
        val userObj = JSONObject().put("email", "sampleschool-ravi@sampleschool.example")
            .put("fname", "Ravi").put("password", "ravi-pass")
        val intent = Intent(ApplicationProvider.getApplicationContext(), CustomFieldsActivity::class.java)
            .putExtra("IS_SIGN_UP", true).putExtra("USER_OBJ", userObj.toString())
        val activity: Activity = Robolectric.buildActivity(CustomFieldsActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.edt).setText("Pune")
        click(activity, R.id.btn_submit)

        // Returns only once the record exists and holds "city"; until then the lookup yields null
        // and await keeps polling.
        val city = await { user("ravi@sampleschool.example")?.get("city")?.asString }
        assertEquals("Pune", city)
    }

    @Test
    fun aPickedDateIsSentAsThatDayWestOfUtc() {
        val zone = TimeZone.getDefault()
        // A zone west of UTC makes a day read in one zone and written in another fall on a
        // different date, so the assertion below would catch that.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            val field = JSONObject().put("key", "dob").put("label", "Date of birth").put("type", "date").put("required", true)
            session.setConfig(session.configObject.put("userProfileFields", JSONArray().put(field)).toString())
            val userObj = JSONObject().put("email", "sampleschool-ravi@sampleschool.example")
                .put("fname", "Ravi").put("password", "ravi-pass")
            val intent = Intent(ApplicationProvider.getApplicationContext(), CustomFieldsActivity::class.java)
                .putExtra("IS_SIGN_UP", true).putExtra("USER_OBJ", userObj.toString())
            val activity = Robolectric.buildActivity(CustomFieldsActivity::class.java, intent).setup().get()
            activity.findViewById<View>(R.id.txt_date).performClick()
            // Idling commits the picker's fragment transaction, so findFragmentByTag below can
            // find it.
            shadowOf(Looper.getMainLooper()).idle()
            val picker = activity.supportFragmentManager.findFragmentByTag("tag") as DialogFragment
            picker.requireDialog().findViewById<View>(R.id.confirm_button).performClick() // today, as the picker opens
            click(activity, R.id.btn_submit)

            // The expected value is today's ISO date (yyyy-MM-dd) in the default zone set above.
            assertEquals(LocalDate.now().toString(), await { user("ravi@sampleschool.example")?.get("dob")?.asString })
        } finally {
            // Restored even when an assertion fails, so later tests in the same process keep the
            // original zone.
            TimeZone.setDefault(zone)
        }
    }

    /** A profile image already uploaded goes back as its stored name, without the session's token. */
    @Test
    fun aStoredImageFieldIsSentBackAsStored() {
        // Logs in through ApiClient directly instead of the screens, then stores the returned id
        // and token in the session.
        val login = JSONObject(ApiClient.post("login", mapOf("email" to "asha@sampleschool.example", "password" to "learner-pass")).body)
        session.saveLoginDetails(login.getString("userEmail"), "learner-pass", "", "", login.getString("userId"), login.getString("authToken"))
        // The file name is added to the server record before refreshUser, so the user the app
        // fetches already holds it.
        user("asha@sampleschool.example")!!.addProperty("idCard", "card.png")
        ApiClient.refreshUser()
        val fields = JSONArray().put(JSONObject().put("key", "idCard").put("label", "ID card").put("type", "file").put("required", true))
            .put(JSONObject().put("key", "city").put("label", "City").put("type", "text").put("required", true))
        session.setConfig(session.configObject.put("userProfileFields", fields).toString())
        // Built with no extras, unlike the sign-up tests above.
        val activity = Robolectric.buildActivity(CustomFieldsActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edt).setText("Pune")
        click(activity, R.id.btn_submit)

        assertEquals("Pune", await { user("asha@sampleschool.example")?.get("city")?.asString })
        // The file field was never touched, yet its stored value must come back unchanged after
        // the submit.
        assertEquals("card.png", user("asha@sampleschool.example")!!.get("idCard").asString)
    }

    /**
     * The code typed for a new phone goes to the server, which checks it against the newest code it
     * sent: here one the test asks for, as a second send would, so the screens never saw it.
     */
    @Test
    fun theServerChecksThePhoneCodeOnTheDetailsAndVerifyScreens() {
        val login = JSONObject(ApiClient.post("login", mapOf("email" to "asha@sampleschool.example", "password" to "learner-pass")).body)
        session.saveLoginDetails(login.getString("userEmail"), "learner-pass", "", "", login.getString("userId"), login.getString("authToken"))
        ApiClient.refreshUser()
        val phoneField = JSONObject().put("key", "phone").put("displayName", "Phone").put("isPartOfSignup", true)
        // Turns on mobile verification and marks the phone field as part of sign-up, so both
        // screens ask for a code.
        session.setConfig(session.configObject.put("userMobileVerify", true)
            .put("userProfileConfig", JSONObject().put("userProfileFields", JSONArray().put(phoneField))).toString())
        val asha = user("asha@sampleschool.example")!!
        // Prefixes the number with the picker's selected code and plus sign, so the send matches
        // the number the screen used, and returns the "otp" from the reply.
        fun newestCode(activity: Activity, phone: String) = JSONObject(ApiClient.post("v2/signup/mobile/sendotp",
            mapOf("phone" to activity.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCodeWithPlus + phone)).body).getString("otp")

        // Reset to false so the await below can only succeed once the server sets it true.
        asha.addProperty("phoneVerified", false)
        val details = Robolectric.buildActivity(CompleteUserDetailsActivity::class.java).setup().get()
        details.findViewById<EditText>(R.id.signup_password).setText("learner-pass")
        details.findViewById<EditText>(R.id.phone_number_edt).setText("9000000002")
        details.findViewById<View>(R.id.signup_button).performClick()
        // Waits for an OtpBottomSheet whose status text is filled in, which shows the send has
        // answered; !! fails the test if none appears in time.
        val sheet = await { details.supportFragmentManager.fragments.filterIsInstance<OtpBottomSheet>()
            .firstOrNull { it.view?.findViewById<TextView>(R.id.otp_status_textview)?.text?.isNotEmpty() == true } }!!
        sheet.requireView().findViewById<EditText>(R.id.otp_edittext).setText(newestCode(details, "9000000002"))
        sheet.requireView().findViewById<View>(R.id.submit_otp_button).performClick()
        // takeIf turns false into null, so await keeps polling until the flag is true.
        assertEquals(true, await { asha.get("phoneVerified").asBoolean.takeIf { it } })

        // Reset again so the verify screen's half proves its own change.
        asha.addProperty("phoneVerified", false)
        val intent = Intent(ApplicationProvider.getApplicationContext(), VerifyEmailActivity::class.java).putExtra("IS_MOBILE", true)
        val verify = Robolectric.buildActivity(VerifyEmailActivity::class.java, intent).setup().get()
        verify.findViewById<EditText>(R.id.phone_number_edit).setText("9000000003")
        verify.findViewById<View>(R.id.send_code_button).performClick()
        // The returned text is not used; waiting for the label only lets the send answer before
        // the code is typed.
        await { verify.findViewById<TextView>(R.id.text_label).text.takeIf { it.isNotEmpty() } }
        verify.findViewById<EditText>(R.id.verification_code).setText(newestCode(verify, "9000000003"))
        verify.findViewById<View>(R.id.verify_code_button).performClick()
        assertEquals(true, await { asha.get("phoneVerified").asBoolean.takeIf { it } })
    }
}
