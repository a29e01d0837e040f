/*
 * Runs the checkout of a single item, from the billing form to the server's verdict on the
 * payment. The setters fill the billing JSON that startPayment sends to orders/create. The reply
 * sets orderId and the payable and market amounts, then either shows the already-enrolled dialog
 * or moves on to advanceCheckout. advanceCheckout offers payment options or opens a gateway screen
 * for a result. When that screen returns, checkOrderStatus asks the server and goes to either the
 * post-payment screen or the failure panel, whose retry re-enters advanceCheckout. Every network
 * request goes through call, which runs it on the IO dispatcher and hands the response back on the
 * main thread.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import api.ApiClient
import api.ApiResponse
import app.databinding.ErrorStateBinding
import com.galridex.reader.R
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.fragments.AlreadyEnrolledDialogFragment
import com.galridex.reader.fragments.BillingDetailsFragment2
import com.galridex.reader.fragments.PaymentOptionsDialogFragment
import com.galridex.reader.fragments.PromoCodeBottomSheetFragment
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.PromoCodeModel
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.CommonUtility
import com.galridex.reader.utility.LoaderUtility
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import payment.PaymentCallback

/**
 * The checkout-v2 order screen, opened with ITEM (the order, a ShoppingCartOrderEntity),
 * PAYMENT_GATEWAY, currency_code and CURRENCY_SYMBOL: the billing details form
 * (BillingDetailsFragment2), the total, the promo codes the server offers for the item, and the
 * payment. Paying asks the server to create the order at the price it computes (or tells that the
 * user already has the item), lets the user choose between Google Play and the organisation's
 * gateway when the item has a Google Play price, and opens the gateway's screen. When that screen
 * closes, the server's status of the order decides: paid goes on to the post-payment screen,
 * anything else shows the payment-failed state with a retry.
 */
class OrderDetailsActivity : BaseActivity(), PaymentCallback {

    /** The screen's views. */
    class Views(val root: View) {
        val headerLayout: View = root.findViewById(R.id.header_layout)
        val itemTitle: TextView = root.findViewById(R.id.txt_item_title)
        val totalAmount: TextView = root.findViewById(R.id.txt_total_amount)
        val applyPromo: TextView = root.findViewById(R.id.txt_apply_promo)
        val appliedPromoLayout: View = root.findViewById(R.id.applied_promo_layout)
        val appliedPromo: TextView = root.findViewById(R.id.txt_applied_promo)
        val promoDiscount: TextView = root.findViewById(R.id.txt_promo_discount)
        val payableAmount: TextView = root.findViewById(R.id.txt_payable_amount)
        val paymentFailedContainer: FrameLayout = root.findViewById(R.id.payment_failed_container)
        val btnContinue: MaterialButton = root.findViewById(R.id.btn_continue)
    }

    /**
     * Built from a plain inflate with no parent; setContentView then gives the root its layout
     * params.
     */
    lateinit var binding: Views
    /**
     * The cast at onCreate throws if ITEM is absent or of another type, so the screen needs this
     * extra.
     */
    private lateinit var item: ShoppingCartOrderEntity
    private var paymentGateway = ""
    private var currencySymbol = ""
    private var billingFragment: BillingDetailsFragment2? = null
    private var promoSheet: PromoCodeBottomSheetFragment? = null
    private var failedBinding: ErrorStateBinding? = null

    /** What the form collected (BillingDetailsFragment2.saveCheckoutData), sent with the order. */
    private val billing = JSONObject()
    /**
     * totalAmount stays the item's subtotal. payableAmount starts equal to it and is overwritten
     * first by promocodes/apply and then by orders/create's amount, which is the figure shown,
     * tracked and handed to the gateway.
     */
    private var totalAmount = 0.0
    private var payableAmount = 0.0
    /**
     * Zero unless orders/create returns marketAmount; any value above zero makes advanceCheckout
     * show the payment options dialog.
     */
    private var marketAmount = 0.0
    /**
     * A null code hides the applied-promo row and is sent to orders/create as an empty string.
     */
    private var promoCode: String? = null
    private var promoCodeId: String? = null
    private var promoDiscount = 0.0
    /**
     * Set only from the orders/create reply; checkOrderStatus does nothing while it is null.
     */
    private var orderId: String? = null

    /** Set while the server checks the order (and the user decides on an item they already have). */
    private var awaitingLoginValidation = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = Views(layoutInflater.inflate(R.layout.activity_order_details, null))
        setContentView(binding.root)
        item = intent.getSerializableExtra("ITEM") as ShoppingCartOrderEntity
        // The fallback applies only when the extra is absent; an empty string in the extra is kept
        // as is.
        paymentGateway = intent.getStringExtra("PAYMENT_GATEWAY") ?: mSessionUtility.getConfigString("paymentGateway")
        currencySymbol = intent.getStringExtra("CURRENCY_SYMBOL") ?: mSessionUtility.currencySymbol
        // For example, with no extra and an empty session symbol, amounts show with the
        // currency_symbol resource.
        if (currencySymbol.isEmpty()) currencySymbol = getString(R.string.currency_symbol)
        // A subtotal that does not parse as a double, such as an empty string or "12,50", gives
        // 0.0.
        totalAmount = item.subTotal.toDoubleOrNull() ?: 0.0
        payableAmount = totalAmount

        binding.itemTitle.text = item.title.ifEmpty { item.itemName }
        binding.applyPromo.visibility = if (mSessionUtility.getBoolean("promoCodeSupport")) View.VISIBLE else View.GONE
        binding.applyPromo.setOnClickListener { showPromoCodes() }
        binding.btnContinue.setOnClickListener { onContinueClicked() }
        showAmounts()

        // After a recreation the fragment manager restores the form in order_frame, so it is found
        // here rather than added a second time.
        billingFragment = supportFragmentManager.findFragmentById(R.id.order_frame) as BillingDetailsFragment2?
        if (billingFragment == null) {
            // The form's flag is true only for items of type livesession.
            billingFragment = BillingDetailsFragment2.newInstance(item.itemType == "livesession")
            supportFragmentManager.beginTransaction().add(R.id.order_frame, billingFragment!!).commit()
        }
    }

    /**
     * Called after every change to an amount or the promo code; the texts are set even when the
     * promo row is hidden.
     */
    private fun showAmounts() {
        binding.totalAmount.text = currencySymbol + CommonUtility.formatAmount(totalAmount)
        binding.payableAmount.text = currencySymbol + CommonUtility.formatAmount(payableAmount)
        binding.appliedPromoLayout.visibility = if (promoCode == null) View.GONE else View.VISIBLE
        binding.appliedPromo.text = mApp.getFormattedLocalizedString(R.string.promo_code_applied, "promo_code_applied", promoCode)
        // For example, a discount of 50.0 shows as "-" followed by the symbol and the formatted
        // 50.
        binding.promoDiscount.text = "-" + currencySymbol + CommonUtility.formatAmount(promoDiscount)
    }

    /** PAN (with its date) is asked for when the organisation's invoices need it. */
    fun isPanRequired(): Boolean = mSessionUtility.isFeatureEnabled("invoicePanRequired")

    fun setContinueEnabled(enabled: Boolean) {
        binding.btnContinue.isEnabled = enabled
    }

    fun setName(name: String) { billing.put("name", name) }

    fun setEmail(email: String) { billing.put("email", email) }

    fun setPhone(phone: String) { billing.put("phone", phone) }

    fun setState(state: String) { billing.put("state", state) }

    /**
     * A missing or empty state reads as null, so callers can tell an unset state from a chosen
     * one.
     */
    fun getState(): String? = billing.optString("state").ifEmpty { null }

    fun setPan(pan: String) { billing.put("pan", pan) }

    fun setPanDate(date: String) { billing.put("panDate", date) }

    fun setGstin(gstin: String) { billing.put("gstin", gstin) }

    fun setGstCompany(company: String) { billing.put("gstCompany", company) }

    fun setGstAddress(address: String) { billing.put("gstAddress", address) }

    fun setGstEnabled(enabled: Boolean) { billing.put("gstEnabled", enabled) }

    fun setAwaitingLoginValidation(awaiting: Boolean) {
        awaitingLoginValidation = awaiting
    }

    /**
     * Taps do nothing while awaitingLoginValidation is set, which runs from startPayment until
     * orders/create answers and stays set while the already-enrolled dialog is open. Taps also do
     * nothing while the form fails its checks.
     */
    private fun onContinueClicked() {
        val form = billingFragment ?: return
        if (awaitingLoginValidation || !form.validateCheckoutForm()) return
        LoaderUtility.show(this)
        form.submitCheckout()
    }

    /**
     * An exception becomes ApiResponse(e.toString(), 0), so every caller takes its non-200 branch.
     * done runs on the main thread through lifecycleScope and is skipped once the activity is
     * destroyed.
     */
    private fun call(request: () -> ApiResponse, done: (ApiResponse) -> Unit) {
        lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    request()
                } catch (e: Exception) {
                    ApiResponse(e.toString(), 0)
                }
            }
            done(response)
        }
    }

    /**
     * Returns the server's non-empty "message" field when the body parses as JSON. Otherwise it
     * returns the localized error text, for example when the body holds an exception's text from
     * call.
     */
    private fun message(response: ApiResponse): String? =
        runCatching { JSONObject(response.body).optString("message").ifEmpty { null } }.getOrNull()
            ?: mApp.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")

    /** The promo codes the server offers for the item, in the promo code sheet. */
    private fun showPromoCodes() {
        // The sheet opens even when the request fails, with null offers, and it gets the
        // undiscounted totalAmount.
        call({ ApiClient.get("promocodes/applicable", mapOf("itemId" to item.itemId)) }) { response ->
            val offers = if (response.statusCode == 200) Gson().fromJson(response.body, PromoCodeModel::class.java) else null
            promoSheet = PromoCodeBottomSheetFragment.newInstance(offers, totalAmount).also {
                it.show(supportFragmentManager, "promo_codes")
            }
        }
    }

    /** Applies a code the user typed or picked; the server says what the item then costs. */
    fun applyPromoCode(code: String) {
        // A success replaces any earlier code, id, discount and payable amount, so applying a
        // second code overrides the first. A failure leaves the amounts untouched and only puts
        // the sheet in its error state.
        call({ ApiClient.post("promocodes/apply", mapOf("itemId" to item.itemId, "code" to code)) }) { response ->
            if (response.statusCode == 200) {
                val applied = JSONObject(response.body)
                promoCode = applied.getString("code")
                // optString gives an empty id when the server omits promoCodeId.
                promoCodeId = applied.optString("promoCodeId")
                promoDiscount = applied.getDouble("discount")
                payableAmount = applied.getDouble("payableAmount")
                showAmounts()
                promoSheet?.dismiss()
            } else {
                promoSheet?.showErrorState()
            }
        }
    }

    /** Asks the server for the order; an item the user already has is asked about first. */
    fun startPayment() {
        // Set before the request so onContinueClicked ignores further taps until the reply
        // arrives.
        awaitingLoginValidation = true
        LoaderUtility.show(this)
        // The billing JSON travels as a string parameter; promoCode goes as an empty string when
        // none is applied.
        val params = mapOf(
            "itemId" to item.itemId,
            "promoCode" to (promoCode ?: ""),
            "paymentGateway" to paymentGateway,
            "billing" to billing.toString()
        )
        call({ ApiClient.post("orders/create", params) }) { response ->
            LoaderUtility.hide()
            // A failed or thrown request clears the flag so the user can tap again, and shows the
            // server's message or the localized error.
            if (response.statusCode != 200) {
                awaitingLoginValidation = false
                CommonUtility.showErrorMessage(this, message(response))
                return@call
            }
            val order = JSONObject(response.body)
            // The server's amounts replace the local ones, so the price shown and charged is the
            // one the server computed.
            orderId = order.getString("orderId")
            payableAmount = order.getDouble("amount")
            marketAmount = order.optDouble("marketAmount", 0.0)
            showAmounts()
            // When alreadyEnrolled is present the flag stays set, and only
            // setAwaitingLoginValidation can clear it. validTill and timeRemaining reach the
            // dialog only when they are above zero, otherwise as null.
            val enrolled = order.optJSONObject("alreadyEnrolled")
            if (enrolled != null) {
                AlreadyEnrolledDialogFragment.newInstance(
                    enrolled.optLong("validTill").takeIf { it > 0 },
                    enrolled.optLong("timeRemaining").takeIf { it > 0 }
                ).show(supportFragmentManager, "already_enrolled")
            } else {
                awaitingLoginValidation = false
                logPaymentEvent()
                advanceCheckout()
            }
        }
    }

    fun logPaymentEvent() {
        AnalyticsTracker.track("payment_initiated", "orderId" to orderId, "itemId" to item.itemId,
            "amount" to payableAmount, "paymentGateway" to paymentGateway)
    }

    /** The payment options when the item also sells through Google Play, else the gateway. */
    fun advanceCheckout() {
        // Hides the loader left by startPayment and hides the failure panel when this runs as a
        // retry.
        LoaderUtility.hide()
        binding.paymentFailedContainer.visibility = View.GONE
        // For example, a marketAmount of 4.99 shows both options, while 0.0 opens the configured
        // gateway directly.
        if (marketAmount > 0) {
            PaymentOptionsDialogFragment.newInstance(payableAmount, marketAmount, paymentGateway, currencySymbol,
                mSessionUtility.getConfigString("digitalCoin"), this).show(supportFragmentManager, "payment_options")
        } else {
            openGateway(paymentGateway)
        }
    }

    override fun onPaymentOptionSelected(isFirstOption: Boolean) {
        // GOOGLE_PLAY, lowercased, matches no gateway name in openGateway, so the first option
        // opens UnavailableGatewayActivity.
        openGateway(if (isFirstOption) GOOGLE_PLAY else paymentGateway)
    }

    /**
     * Describes the one item at quantity 1 and the discounted payableAmount; currency is null when
     * the currency_code extra is absent.
     */
    private fun itemBundle() = Bundle().apply {
        putString("item_id", item.itemId)
        putString("item_name", item.title.ifEmpty { item.itemName })
        putString("item_category", item.category)
        putDouble("price", payableAmount)
        putString("currency", intent.getStringExtra("currency_code"))
        putInt("quantity", 1)
    }

    /** The gateway's payment screen; the gateways with no screen in the app get the stand-in's. */
    private fun openGateway(gateway: String) {
        // Names are compared in lower case, so a gateway configured in capitals still matches; any
        // other name opens UnavailableGatewayActivity.
        val screen = when (gateway.lowercase()) {
            "paytm" -> PaytmActivity::class.java
            "traknpay" -> TrackAndPayActivity::class.java
            "esewa" -> EsevaActivity::class.java
            "fedapay" -> FedaPayActivity::class.java
            "sslcommerz" -> SslCommerzActivity::class.java
            else -> UnavailableGatewayActivity::class.java
        }
        // Contact fields come from the billing JSON and are empty strings for any the form never
        // set.
        val pay = Intent(this, screen)
            .putExtra("paymentGateway", gateway)
            .putExtra("ORDER_ID", orderId)
            .putExtra("EMAIL_ID", billing.optString("email"))
            .putExtra("NAME", billing.optString("name"))
            .putExtra("PHONE_NUMBER", billing.optString("phone"))
            .putExtra("PROMO_CODE", promoCode)
            .putExtra("PROMO_CODE_ID", promoCodeId)
            .putExtra("PROMO_DISCOUNT", promoDiscount)
            .putExtra("TOTAL_PAYABLE_AMOUNT", payableAmount)
            .putExtra("CURRENCY_SYMBOL", currencySymbol)
            .putExtra("ITEM_COUNT", 1)
            .putExtra("ITEM_IDS", item.itemId)
            .putParcelableArrayListExtra("ITEMS", arrayListOf(itemBundle()))
        @Suppress("DEPRECATION")
        startActivityForResult(pay, GATEWAY_REQUEST)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is ignored, so even a cancelled gateway screen leads to a server check of the
        // order.
        if (requestCode == GATEWAY_REQUEST) checkOrderStatus()
    }

    /** Whatever the gateway screen reported, the server's record of the order decides. */
    private fun checkOrderStatus() {
        // With no order created there is nothing to check, and the screen stays as it is.
        val id = orderId ?: return
        call({ ApiClient.get("orders/$id/status", emptyMap<String, String>()) }) { response ->
            val status = if (response.statusCode == 200) JSONObject(response.body).optString("status") else ""
            if (status == "TXN_SUCCESS") openPostPayment() else showPaymentFailed()
        }
    }

    private fun showPaymentFailed() {
        // The panel is inflated into its container once and reused, so later failures only reset
        // its texts.
        val failed = failedBinding ?: DataBindingUtil.inflate<ErrorStateBinding>(layoutInflater,
            R.layout.fragment_payment_failed, binding.paymentFailedContainer, true).also { failedBinding = it }
        failed.subtitleText.text = mApp.getLocalizedString(R.string.payment_failed, "payment_failed")
        failed.titleText.text = mApp.getFormattedLocalizedString(R.string.payment_failed_message, "payment_failed_message",
            currencySymbol + CommonUtility.formatAmount(payableAmount))
        failed.actionButton.text = mApp.getLocalizedString(R.string.try_again, "try_again")
        // The retry reuses the same orderId and amounts and does not call orders/create again.
        failed.actionButton.setOnClickListener { advanceCheckout() }
        binding.paymentFailedContainer.visibility = View.VISIBLE
    }

    private fun openPostPayment() {
        startActivity(Intent(this, CheckoutV2PostPaymentActivity::class.java)
            .putExtra("ORDER_ID", orderId)
            .putExtra("SUB_TOTAL", CommonUtility.formatAmount(payableAmount))
            .putExtra("TOTAL_PAYABLE_AMOUNT", payableAmount)
            .putExtra("ITEMS", itemBundle())
            .putExtra(BundleKeys.couponCodeKey(), promoCode)
            .putExtra("EMAIL_ID", billing.optString("email"))
            .putExtra("NAME", billing.optString("name"))
            .putExtra("PHONE_NUMBER", billing.optString("phone")))
        // Finishing removes this screen, so going back from the post-payment screen does not
        // return to the paid order.
        finish()
    }

    companion object {
        /**
         * Only tells the gateway screen's result apart in onActivityResult.
         */
        private const val GATEWAY_REQUEST = 41
        /** The first payment option: Google Play billing, which has no screen in the app. */
        private const val GOOGLE_PLAY = "Google Play"
    }
}
