/*
 * Signs the seeded learner in against a local BackendServer and drives the account screens:
 * purchase and transaction lists, settings with terms, language, password change and account
 * deletion, and the marketing consent sheet. signIn sets the backend property, domain and config
 * before logging in through ApiClient and saving the session, and stopServer clears the property
 * again. Each test builds its screens with Robolectric and waits through await for answers handled
 * off the main thread. Several tests read the server's stored user record directly through
 * BackendServer.find to check what a screen sent.
 */
package com.galridex.reader.checkout

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import api.ApiClient
import app.store.MarketingConsentDialog
import backend.BackendServer
import com.sun.net.httpserver.HttpServer
import com.galridex.reader.R
import com.galridex.reader.activity.CourseWelcomeScreenActivity
import com.galridex.reader.activity.ProfileActivity
import com.galridex.reader.activity.PurchaseHistoryActivity
import com.galridex.reader.activity.WebviewActivity
import com.galridex.reader.feature_setting.ui.PasswordChangeActivity
import com.galridex.reader.feature_setting.ui.SettingsActivity
import com.galridex.reader.utility.SessionUtility
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Locale

/** The seeded learner's account pages, reached from the profile's menu: purchases, transactions and settings. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * Getters, so each use fetches the application context and session again instead of holding
     * one captured before setup.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val session get() = SessionUtility.getInstance(context)
    /**
     * The default locale when the test object is made, put back after the language test changes
     * it.
     */
    private val locale = Locale.getDefault()

    @Before
    fun signIn() {
        System.setProperty("reader.backend", "http://127.0.0.1:${BackendServer.start(0)}/")
        // The terms URL the settings test expects carries this same domain.
        session.setDomainName("sampleschool.example")
        ApiClient.loadConfig()
        val user = JSONObject(ApiClient.post("login", mapOf("email" to "asha@sampleschool.example", "password" to "learner-pass")).body)
        session.saveLoginDetails(user.getString("userEmail"), "learner-pass", "", "", user.getString("userId"), user.getString("authToken"))
        // Refreshes the user's data once the session holds the token.
        ApiClient.refreshUser()
    }

    @After
    fun stopServer() {
        BackendServer.stop()
        // Cleared so this run's backend URL does not outlive the test.
        System.clearProperty("reader.backend")
    }

    /**
     * Up to 200 rounds of idle, check and 50 ms sleep, about ten seconds; callers map a ready
     * state to a value and anything else to null, e.g. takeIf { it > 0 } gives null while a list
     * is empty.
     */
    private fun <T> await(done: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // The non-local return leaves await with the first non-null value.
            done()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** The page the profile's menu item opens. */
    private fun fromProfile(item: Int): android.content.Intent {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Clicks the menu item through the shadow and returns the intent the profile started; the
        // caller builds that screen itself.
        shadowOf(profile).clickMenuItem(item)
        return shadowOf(profile).nextStartedActivity
    }

    /** The rows of a list once its server call has answered. */
    private fun rows(activity: PurchaseHistoryActivity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until the adapter has at least one item, that is, until the server has answered.
        await { list.adapter!!.itemCount.takeIf { it > 0 } }
        // AT_MOST lets the list wrap its rows up to 4000 px tall, so these short lists lay out
        // every row and give it a view holder.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        // findViewHolderForAdapterPosition is null for a row that is not laid out, so !! fails the
        // test in that case.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun myPurchasesListThePaidOrdersNewestFirstWithTheShipmentToTrack() {
        val intent = fromProfile(R.id.profile_purchases)
        val purchases = rows(Robolectric.buildActivity(PurchaseHistoryActivity::class.java, intent).setup().get())
        // Purchases and transactions both open PurchaseHistoryActivity; the menu item's intent
        // decides which list it shows.
        assertEquals(listOf("Algebra Workbook", "Chemistry"), purchases.map { text(it, R.id.items_view) })
        assertEquals("₹280.00", text(purchases[0], R.id.amount_view))
        // Only the first order has a shipment, so only its track button is visible.
        assertEquals(listOf(View.VISIBLE, View.GONE), purchases.map { it.findViewById<View>(R.id.track_button).visibility })
    }

    @Test
    fun transactionsShowEveryPaymentWithItsStatus() {
        val intent = fromProfile(R.id.profile_transactions)
        val transactions = rows(Robolectric.buildActivity(PurchaseHistoryActivity::class.java, intent).setup().get())
        assertEquals(3, transactions.size)
        // Of the three payments the Physics one failed: its row shows the failed label and hides
        // the success label.
        val failed = transactions.first { text(it, R.id.transaction_items) == "Physics" }
        assertEquals(View.VISIBLE, failed.findViewById<View>(R.id.failed_label).visibility)
        assertEquals(View.GONE, failed.findViewById<View>(R.id.success_label).visibility)
    }

    @Test
    fun settingsOpenTheTermsAndChangeTheLanguage() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, fromProfile(R.id.profile_settings)).setup().get()
        settings.findViewById<View>(R.id.txt_terms_and_conditions).performClick()
        val terms = shadowOf(settings).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, terms.component!!.className)
        assertEquals("https://sampleschool.example/termsofuse?mobile", terms.getStringExtra("URL"))

        // the picker starts on the current language; choosing another stores it for the restart
        val languages = settings.findViewById<Spinner>(R.id.language_spinner)
        // The picker starts on English, the current language.
        assertEquals("English", languages.selectedItem)
        // Position 5 in the picker is the language stored as hi.
        languages.setSelection(5)
        // Idles 100 ms of simulated time, so the selection listener stores the choice but the
        // restart a second later does not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("hi", session.getString("app_language"))
        // the restart it schedules a second later ends the process: the test stops before it
        Locale.setDefault(locale)
    }

    /**
     * Goes from settings to the password screen, fills all three fields with the confirmation
     * equal to the new password, presses save and returns the screen for the caller to check.
     */
    private fun changePassword(current: String, new: String): PasswordChangeActivity {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.txt_change_password).performClick()
        // The password screen is built from the intent settings started, so it gets whatever
        // extras settings put in it.
        val screen = Robolectric.buildActivity(PasswordChangeActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        screen.findViewById<EditText>(R.id.current_password).setText(current)
        screen.findViewById<EditText>(R.id.new_password).setText(new)
        screen.findViewById<EditText>(R.id.confirm_new_password).setText(new)
        screen.findViewById<View>(R.id.save_password_button).performClick()
        return screen
    }

    /**
     * Reads the password from the server's stored user record; !! fails if that user no longer
     * exists.
     */
    private fun storedPassword() = BackendServer.find("users", "userId", session.getUserId())!!.get("password").asString

    @Test
    fun aNewPasswordIsStoredByTheServer() {
        changePassword("learner-pass", "better-pass")
        // await polls until the stored value matches, since the save reaches the server
        // asynchronously.
        assertEquals("better-pass", await { storedPassword().takeIf { it == "better-pass" } })
    }

    @Test
    fun aChangeTheServerAcceptsWithNoContentEndsTheProgress() {
        // A bare server on a free port answering every path with 204 and no body, length -1.
        val noContent = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        noContent.createContext("/") { it.sendResponseHeaders(204, -1); it.close() }
        noContent.start()
        // Points the app at it for this test alone; the finally block stops it.
        System.setProperty("reader.backend", "http://127.0.0.1:${noContent.address.port}/")
        try {
            val progress = changePassword("learner-pass", "better-pass").findViewById<View>(R.id.progress_bar)
            // The progress bar must return to GONE even though the answer has no body.
            await { progress.takeIf { it.visibility == View.GONE } }
        } finally {
            noContent.stop(0)
        }
    }

    @Test
    fun aChangeSaysHowItWentAndTheNextChangeTakesTheNewPassword() {
        val user = BackendServer.find("users", "userId", session.getUserId())!!
        // The server's record now holds a different password, so the learner-pass the app sends as
        // current is refused.
        user.addProperty("password", "changed-elsewhere")
        val refused = changePassword("learner-pass", "better-pass")
        assertEquals("Current password is incorrect", await { ShadowToast.getTextOfLatestToast() })
        // A refused change leaves the screen open.
        assertFalse(refused.isFinishing)

        // Restored on the server, so the same change now succeeds and finishes the screen.
        user.addProperty("password", "learner-pass")
        val changed = changePassword("learner-pass", "better-pass")
        await { changed.takeIf { it.isFinishing } }
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast())
        // Starts from better-pass, which the server now holds.
        changePassword("better-pass", "best-pass")
        assertEquals("best-pass", await { storedPassword().takeIf { it == "best-pass" } })
    }

    @Test
    fun aWrongCurrentPasswordIsRefused() {
        val screen = changePassword("not-my-pass", "better-pass")
        val error = screen.findViewById<TextView>(R.id.txt_current_password_error)
        // The error shows at once; after 500 ms of idling the server's password is still
        // unchanged.
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(context.getString(R.string.wrong_password), error.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("learner-pass", storedPassword())
    }

    @Test
    fun deletingTheAccountRemovesItAndSignsOutToTheWelcome() {
        val userId = session.getUserId()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.txt_delete_account).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // Delete asks first; the positive button of this confirm dialog sends the deletion.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Waits for a second dialog, a different one that is showing, which appears after the
        // server has deleted the user.
        val deleted = await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== confirm && it.isShowing } }
        assertNull(BackendServer.find("users", "userId", userId))
        // Pressing it signs out and moves to the welcome screen.
        deleted.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CourseWelcomeScreenActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertFalse(session.isLoggedIn)
    }

    @Test
    fun marketingConsentGivenOnTheSheetAfterARotationReachesTheServer() {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        // Shows the sheet on the profile, then recreates the activity as a rotation would; the
        // fragment manager restores the sheet under its tag.
        MarketingConsentDialog.newInstance(session.getUserId(), "Asha").show(profile.get().supportFragmentManager, "consent")
        shadowOf(Looper.getMainLooper()).idle()
        profile.recreate()

        val sheet = profile.get().supportFragmentManager.findFragmentByTag("consent") as MarketingConsentDialog
        // Checks the box and continues on the restored sheet, not the one first shown.
        sheet.binding.cbConsent.isChecked = true
        sheet.binding.btnContinue.performClick()
        // Polls until the record's provideMarketingConsent is true; the safe call keeps an absent
        // field as null, so await keeps waiting.
        assertEquals(true, await { BackendServer.find("users", "userId", session.getUserId())!!.get("provideMarketingConsent")?.asBoolean })
    }
}
