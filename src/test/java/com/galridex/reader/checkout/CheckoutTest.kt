/*
 * Robolectric tests that drive checkout through the app's real screens against a local
 * BackendServer, which is started fresh for each test. Before each test, signIn points the
 * "reader.backend" property at that server, signs in over ApiClient and stores the answer in the
 * session and the application; the After method stops the server and clears the property. The
 * helpers buy and buyFromStore each return an OrderDetailsActivity. pickState, sheet, offers and
 * pay then act on that screen. Requests run on real threads, so every wait goes through await,
 * which idles the main looper until a check yields a value. Some tests repoint the property at a
 * dead port partway through, so that only the later requests fail.
 */
package com.galridex.reader.checkout

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import api.ApiClient
import backend.BackendServer
import backend.CheckoutRoutes
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.galridex.reader.activity.CheckoutV2PostPaymentActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.activity.PaytmActivity
import com.galridex.reader.activity.RedeemCouponActivity
import com.galridex.reader.activity.UnavailableGatewayActivity
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.feature_home.ui.SearchActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.utility.BookActionHelper
import com.galridex.reader.utility.SessionUtility
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Buying a store item with checkout v2 (the seeded organisation's), signed in as the seeded
 * learner: the buy button opens the order screen, then billing details, promo codes, the payment
 * options and the gateway, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {

    /**
     * A getter, not a stored value, so each use fetches the test application from
     * ApplicationProvider and casts it to ApplicationLevel.
     */
    private val context get() = ApplicationProvider.getApplicationContext<ApplicationLevel>()
    /**
     * Looked up through SessionUtility.getInstance on each access, using the application above as
     * its context.
     */
    private val session get() = SessionUtility.getInstance(context)

    @Before
    fun signIn() {
        // The property is set first, so the config load and login below go to this test's server.
        // The URL carries the port that start(0) returns.
        System.setProperty("reader.backend", "http://127.0.0.1:${BackendServer.start(0)}/")
        session.setDomainName("sampleschool.example")
        ApiClient.loadConfig()
        // The login body is parsed as JSON. If the answer lacks any key read below, getString
        // throws and setup fails before any test runs.
        val user = JSONObject(ApiClient.post("login", mapOf("email" to "asha@sampleschool.example", "password" to "learner-pass")).body)
        // Argument order: the returned email, the password, two empty strings, the user id and
        // then the auth token.
        session.saveLoginDetails(user.getString("userEmail"), "learner-pass", "", "", user.getString("userId"), user.getString("authToken"))
        // Runs after saveLoginDetails, so the refresh can use the token that was just stored.
        ApiClient.refreshUser()
        context.setOrganisationId(user.getString("_id")) // as the sign-in screen keeps the answer's organisation
    }

    @After
    fun stopServer() {
        // Stopping here lets the next test's setup start a new server with fresh data.
        BackendServer.stop()
        // Clearing the property keeps this server's port from reaching test classes that run
        // later.
        System.clearProperty("reader.backend")
    }

    /** Lets the requests (on real threads) answer until done gives a value or ten seconds pass. */
    private fun <T> await(done: () -> T?): T {
        // 200 rounds with a 50 ms sleep each give about ten seconds, plus the time spent idling.
        repeat(200) {
            // Runs the work that background threads posted to the main thread, so their callbacks
            // land before done is checked.
            shadowOf(Looper.getMainLooper()).idle()
            // Any non-null value ends the wait, including a Boolean false. For that reason callers
            // write takeIf { it } to wait for true.
            done()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** The store item's buy button (BookActionHelper.openBook) on the item as its page holds it. */
    private fun buy(itemId: String, title: String, price: String): OrderDetailsActivity {
        // A plain activity that only acts as the launching page; openBook needs an Activity to
        // start the order screen from.
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The price and MRP are the same string, so the item carries no markdown.
        val book = BookEntity().apply {
            setBookId(itemId)
            setTitle(title)
            setPrice(price)
            setMrp(price)
            setCourseType("course")
        }
        BookActionHelper.openBook(book, page, true)
        // Robolectric records the started intent instead of launching it; the test takes that
        // intent and asserts its target.
        val order = shadowOf(page).nextStartedActivity
        assertEquals(OrderDetailsActivity::class.java.name, order.component!!.className)
        // The order screen is built from the recorded intent itself, so it gets every extra that
        // openBook put on it.
        return Robolectric.buildActivity(OrderDetailsActivity::class.java, order).setup().get()
    }

    /** Home's store search, the course that it finds and its buy button (reading button), as a learner buys a store course. */
    private fun buyFromStore(query: String, title: String, button: String): OrderDetailsActivity {
        // The "STORE" extra opens Home on the store tab, which is the tab that holds the
        // store_search menu item.
        val home = Robolectric.buildActivity(HomeActivity::class.java, android.content.Intent(context, HomeActivity::class.java).putExtra("GO_TO_TAB", "STORE")).setup().get()
        shadowOf(home).clickMenuItem(R.id.store_search)
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        search.findViewById<EditText>(R.id.edt_search).setText(query)
        val suggestions = search.findViewById<RecyclerView>(R.id.rv_suggestions)
        // Each poll moves the clock on 100 ms so delayed posts can run. It then lays out the
        // suggestion list, because rows exist only after layout, and looks for a suggestion whose
        // text equals the title.
        await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); laidOut(suggestions).children.firstOrNull { it.findViewById<TextView>(R.id.txt_suggestion)?.text.toString() == title } }.performClick()
        val results = search.findViewById<ViewPager>(R.id.search_result_view_pager)
        // The pager's first page is cast as nullable because it may not exist yet. The poll
        // continues until that page lists a row with the title.
        val row = await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); (results.getChildAt(0) as RecyclerView?)?.let { laidOut(it).children.firstOrNull { r -> r.findViewById<TextView>(R.id.store_item_title)?.text.toString() == title } } }
        assertEquals(button, row.findViewById<TextView>(R.id.price_store_item).text.toString())
        row.findViewById<View>(R.id.price_store_item).performClick()
        // The click may start the order screen only after a request answers, so the started intent
        // is awaited rather than read once.
        val order = await { shadowOf(search).nextStartedActivity }
        assertEquals(OrderDetailsActivity::class.java.name, order.component!!.className)
        return Robolectric.buildActivity(OrderDetailsActivity::class.java, order).setup().get()
    }

    /**
     * Measures at exactly 1080 by 2000 and lays out at that size, so a RecyclerView or list binds
     * its visible rows as child views. Without this, children would be empty.
     */
    private fun <T : View> laidOut(list: T): T {
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        return list
    }

    /** Types a state's first letters, checks the suggestions that they list and picks the state. */
    private fun pickState(order: OrderDetailsActivity) {
        // The billing form appears only after the order loads, so the field is awaited as a
        // nullable view.
        val state = await { order.findViewById<AutoCompleteTextView?>(R.id.state_actv) }
        state.setText("Karn")
        // Waits until filtering of "Karn" has left exactly one entry in the adapter.
        await { state.adapter.takeIf { it.count == 1 } } // the filter runs on its own thread
        state.showDropDown() // as typing shows it (Robolectric's window never has focus, which it waits for)
        val list = ShadowListPopupWindow.getLatestListPopupWindow().listView
        laidOut(list)
        // Only "Karnataka" should match the prefix; a second suggestion fails here.
        assertEquals(listOf("Karnataka"), list.children.map { (it as TextView).text.toString() }.toList())
        shadowOf(list).performItemClick(0)
        assertEquals("Karnataka", state.text.toString())
    }

    /**
     * The payable text includes the currency sign and two decimals, for example "₹299.00".
     */
    private fun payable(order: OrderDetailsActivity) = order.findViewById<TextView>(R.id.txt_payable_amount).text.toString()

    /**
     * Waits for the tagged fragment and for its view to be created, so callers can call
     * requireView safely. The cast to T is unchecked, so a fragment of another type surfaces only
     * where it is used.
     */
    private fun <T : DialogFragment> sheet(order: OrderDetailsActivity, tag: String): T =
        await { (order.supportFragmentManager.findFragmentByTag(tag) as T?)?.takeIf { it.view != null } }

    /** The promo code sheet's offers, laid out so that their rows exist. */
    private fun offers(order: OrderDetailsActivity): RecyclerView {
        val list = sheet<DialogFragment>(order, "promo_codes").requireView().findViewById<RecyclerView>(R.id.offers_recycler_view)
        // The height here is AT_MOST, unlike laidOut's EXACTLY, so the list can be shorter than
        // 2000 pixels.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 2000)
        return list
    }

    /** Pays: Continue, then in the payment options sheet the given card and submit. */
    private fun pay(order: OrderDetailsActivity, card: Int) {
        order.findViewById<View>(R.id.btn_continue).performClick()
        val options = sheet<DialogFragment>(order, "payment_options").requireView()
        options.findViewById<View>(card).performClick()
        // Idling between the card and submit lets the card's selection take effect before the
        // sheet is submitted.
        shadowOf(Looper.getMainLooper()).idle()
        options.findViewById<View>(R.id.submit_button).performClick()
    }

    @Test
    fun buyingAStoreCourseWithAPromoCodeReachesTheGatewayAndTheUnpaidOrderShowsAsFailed() {
        val order = buyFromStore("alg", "Algebra from scratch", "Buy for ₹299") // the price that checkout charges
        pickState(order)
        // With no promo applied, the store price of 299 shows as "₹299.00".
        assertEquals("₹299.00", payable(order))

        // the store's price, less LEARN20's 20 %
        order.findViewById<View>(R.id.txt_apply_promo).performClick()
        // Adapter position 0 holds the best offer; its view holder exists only because offers laid
        // the list out.
        val best = offers(order).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("LEARN20", best.findViewById<TextView>(R.id.txt_code).text.toString())
        best.findViewById<View>(R.id.btn_apply).performClick()
        // 20 % off 299 is 59.80, and 299 − 59.80 = 239.20. The poll waits for the label to update
        // after the apply request answers.
        assertEquals("₹239.20", await { payable(order).takeIf { it == "₹239.20" } })

        // no Google Play price: straight to the organisation's gateway
        order.findViewById<View>(R.id.btn_continue).performClick()
        val gateway = await { shadowOf(order).nextStartedActivityForResult?.takeIf { it.requestCode >= 0 } } // the screens before were started for no result
        assertEquals(PaytmActivity::class.java.name, gateway.intent.component!!.className)
        // The amount is passed as a double extra and must equal 239.2 exactly (delta 0).
        assertEquals(239.2, gateway.intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0), 0.0)
        val paytm = Robolectric.buildActivity(PaytmActivity::class.java, gateway.intent).setup().get()
        // Waits for the gateway activity to finish by itself after setup. takeIf turns false into
        // null so that the wait continues.
        await { paytm.isFinishing.takeIf { it } }
        // Hands the order screen a cancelled result for the gateway intent, as its
        // onActivityResult would receive it.
        shadowOf(order).receiveResult(gateway.intent, Activity.RESULT_CANCELED, null)

        await { order.findViewById<View>(R.id.payment_failed_container).takeIf { it.visibility == View.VISIBLE } }
        assertEquals("Payment failed", order.findViewById<TextView>(R.id.txt_title).text.toString())
        // The order is looked up on the server by the ORDER_ID extra that the gateway intent
        // carried.
        val stored = BackendServer.find("orders", "orderId", gateway.intent.getStringExtra("ORDER_ID"))
        // A cancelled payment leaves the stored order PENDING, at the discounted amount.
        assertEquals("PENDING", stored.get("status").asString)
        assertEquals(239.2, stored.get("amount").asDouble, 0.0)
    }

    @Test
    fun aPaidOrderGoesOnToThePostPaymentScreenAndThenToTheLibrary() {
        val order = buy("course-physics", "Physics", "1200")
        pickState(order)
        // card_first leads to UnavailableGatewayActivity, which the next lines check.
        pay(order, R.id.card_first)
        val googlePlay = await { shadowOf(order).nextStartedActivityForResult }
        assertEquals(UnavailableGatewayActivity::class.java.name, googlePlay.intent.component!!.className)
        val orderId = googlePlay.intent.getStringExtra("ORDER_ID")!!
        // The order is marked paid on the server before a cancelled result is delivered. Because
        // the test expects the post-payment screen, the outcome follows the server's status and
        // not the result code.
        CheckoutRoutes.markPaid(orderId)
        shadowOf(order).receiveResult(googlePlay.intent, Activity.RESULT_CANCELED, null)

        // Starts recorded for the gateway may come first, so the poll skips intents aimed at that
        // class.
        val done = await { shadowOf(order).nextStartedActivity?.takeIf { it.component!!.className != googlePlay.intent.component!!.className } }
        assertEquals(CheckoutV2PostPaymentActivity::class.java.name, done.component!!.className)
        val post = Robolectric.buildActivity(CheckoutV2PostPaymentActivity::class.java, done).setup().get()
        assertTrue(post.findViewById<TextView>(R.id.txt_order_id).text.contains(orderId))
        // Advances the clock one second so delayed work on the post-payment screen runs before the
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        post.findViewById<View>(R.id.btn_login).performClick()
        val home = shadowOf(post).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // The library tab is requested through the same GO_TO_TAB extra that buyFromStore sets to
        // "STORE".
        assertEquals("LIBRARY", home.getStringExtra("GO_TO_TAB"))
    }

    @Test
    fun anItemTheLearnerHasAsksBeforePayingAndCloseLeaves() {
        // The seeded learner already owns this item, so Continue shows the "already_enrolled"
        // sheet instead of the payment options.
        val order = buy("course-chemistry", "Chemistry", "800")
        pickState(order)
        order.findViewById<View>(R.id.btn_continue).performClick()
        val enrolled = sheet<DialogFragment>(order, "already_enrolled").requireView()
        assertTrue(enrolled.findViewById<TextView>(R.id.txt_description).text.isNotEmpty())
        enrolled.findViewById<View>(R.id.btn_cancel).performClick()
        // Cancelling on that sheet finishes the order screen itself.
        assertTrue(order.isFinishing)
    }

    @Test
    fun promoCodesOfferTheBestFirstWithWhatEachSavesAndAnUnknownCodeShowsItsError() {
        val order = buy("course-physics", "Physics", "1200")
        order.findViewById<View>(R.id.txt_apply_promo).performClick()
        val list = offers(order)
        // PHYSICS50 takes 600; LEARN20's 20 % (240) stops at its most, 150; the expired code isn't offered
        assertEquals(2, list.adapter!!.itemCount)
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("PHYSICS50", "LEARN20"), rows.map { it.findViewById<TextView>(R.id.txt_code).text.toString() })
        assertEquals(listOf("Save ₹600", "Save ₹150"), rows.map { it.findViewById<TextView>(R.id.txt_save).text.toString() })
        // Only the first row's recommended badge is checked; it is visible on the best offer.
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.txt_recommended).visibility)

        val promo = sheet<DialogFragment>(order, "promo_codes").requireView()
        promo.findViewById<EditText>(R.id.promo_code_input).setText("NOSUCHCODE")
        promo.findViewById<View>(R.id.apply_button).performClick()
        // The apply click goes to the server, so the wait holds until the invalid text is shown.
        await { promo.findViewById<View>(R.id.invalid_text).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.VISIBLE, promo.findViewById<View>(R.id.clear_button).visibility)
        // A rejected code leaves the total at the full 1200.
        assertEquals("₹1200.00", payable(order))
    }

    @Test
    fun aCodeRedeemedWhileTheServerCannotBeReachedSaysItFailed() {
        // The screen is set up while the server still answers, so anything that setup loads
        // succeeds.
        val redeem = Robolectric.buildActivity(RedeemCouponActivity::class.java).setup().get()
        // Repointed after setup, so the redeem request is the one sent to the dead port.
        System.setProperty("reader.backend", "http://127.0.0.1:1/") // the network drops
        redeem.findViewById<EditText>(R.id.redeemCoupanEditText).setText("WELCOME10")
        redeem.findViewById<View>(R.id.applyCouponButton).performClick()
        // Null until a dialog is shown; the cast assumes that it is a framework AlertDialog.
        val dialog = await { ShadowDialog.getLatestDialog() as android.app.AlertDialog? }
        assertEquals("Something went wrong", shadowOf(dialog).message.toString())
    }

    @Test
    fun aCodeAnsweredAfterTheScreenTurnedShowsNoDialogOnTheOldScreen() {
        // AsyncTask work queued on this executor waits until runAll, so the request can finish
        // after the screen is recreated.
        val background = PausedExecutorService()
        ShadowPausedAsyncTask.overrideExecutor(background)
        val redeem = Robolectric.buildActivity(RedeemCouponActivity::class.java).setup()
        redeem.get().findViewById<EditText>(R.id.redeemCoupanEditText).setText("WELCOME10")
        redeem.get().findViewById<View>(R.id.applyCouponButton).performClick()
        // recreate destroys the activity that started the request and builds a new one.
        redeem.recreate() // the device turns while the request runs
        // The request is queued to run only now, with the old activity already destroyed.
        background.runAll()
        shadowOf(Looper.getMainLooper()).idle()
        // No dialog at all may appear, on either the old activity or the new one.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun theBillingFormWithoutAStateStopsThePayment() {
        val order = buy("course-physics", "Physics", "1200")
        // Waits only until the state field exists and leaves it empty, so Continue meets an
        // unfilled form.
        await { order.findViewById<View?>(R.id.state_actv) }
        order.findViewById<View>(R.id.btn_continue).performClick()
        assertNotNull(ShadowDialog.getLatestDialog())
        // Counts PENDING orders for the signed-in user; zero means that no order was created on
        // the server.
        assertEquals(0, BackendServer.list("orders").count { it.asJsonObject.get("userId").asString == session.getUserId() && it.asJsonObject.get("status").asString == "PENDING" })
    }

    /** A free webinar's landing page, as a live session card opens it (its id alone). */
    @Test
    fun aSeatClaimThatFailsLeavesTheButtonToTryAgain() {
        // The intent carries only ITEM_ID; the page loads everything else itself.
        val open = android.content.Intent(context, LiveSessionsLandingPageActivity::class.java).putExtra("ITEM_ID", "webinar-exam-tips")
        val page = Robolectric.buildActivity(LiveSessionsLandingPageActivity::class.java, open).setup().get()
        // The button is awaited until it reads "Claim free seat", so the page has loaded before
        // the network is cut.
        val claim = await { page.binding.registerBtn.takeIf { it.text.toString() == "Claim free seat" } }
        System.setProperty("reader.backend", "http://127.0.0.1:1/") // the network drops
        claim.performClick()
        assertEquals("Something went wrong", await { ShadowToast.getTextOfLatestToast() })
        // After the failure the button stays enabled and is not left pressed, so the claim can be
        // tried again.
        assertTrue(claim.isEnabled)
        assertFalse(claim.isPressed)
    }
}
