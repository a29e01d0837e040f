/*
 * Chooses a payment gateway and currency for a membership purchase, then opens the matching
 * checkout screen. prepareCheckout reads the config JSON from SessionUtility and checks it against
 * the membership's currency and the subscription's gateway. Only when they agree does it pass
 * prices to startCheckout; otherwise it shows a toast. startCheckout builds an item JSON and a
 * BookEntity. When the checkoutV2 flag is set, it wraps them in a ShoppingCartOrderEntity for
 * OrderDetailsActivity; otherwise it sends the BookEntity to BillingDetailsActivity, but only for
 * a logged-in user. The object holds no state, so the calls need no order.
 */
package com.galridex.reader.utility

import com.galridex.reader.R
import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.entities.Subscription
import org.json.JSONException
import org.json.JSONObject

/**
 * Membership subscription checkout helpers.
 */
object MembershipCheckout {

    /**
     * The org-level gateway, currency code and symbol are the starting values, and each branch
     * below may replace them. isCurrencySupported alone decides between checkout and the toast.
     */
    fun prepareCheckout(
        activity: Activity,
        prefs: SessionUtility,
        subscription: Subscription?,
        membershipModel: MembershipModel,
        existingSubId: String?
    ) {
        // getString throws JSONException when a key is absent, and nothing here catches it, so the
        // config must hold paymentGateway, currencyCode and currency.
        val currJson = prefs.configObject
        val orgpaymentGateway = currJson.getString("paymentGateway")
        val currencyCode = currJson.getString("currencyCode")
        val currencySymbol = currJson.getString("currency")
        val isMultiCurrencySupported = prefs.isMultiCurrency
        val currency = membershipModel.currency
        val pg = subscription?.paymentGateway
        var isCurrencySupported = false

        var paymentGateway = orgpaymentGateway
        var finalCurrCode = currencyCode
        var finalCurrSymbol = currencySymbol

        // memV1 ignores the subscription's gateway. It takes the country's entry from
        // multiCurrencyValues only when multiCurrencySupport is true and that entry's currencyCode
        // equals the membership currency. For example, with an entry for "IN" whose currencyCode
        // is "INR" and a membership currency of "INR", the gateway, code and symbol all come from
        // that entry.
        if (membershipModel.memV1) {
            val currKey = prefs.countryCode
            if (currKey != null
                && currJson.optBoolean("multiCurrencySupport", false)
                && currJson.has("multiCurrencyValues")
                && currJson.getJSONObject("multiCurrencyValues").has(currKey)
            ) {
                val currValJson = currJson.getJSONObject("multiCurrencyValues")
                val cc = currValJson.getJSONObject(currKey).getString("currencyCode")
                if (cc == currency) {
                    val currencyValues = currValJson.getJSONObject(currKey)
                    paymentGateway = currencyValues.getString("paymentGateway")
                    finalCurrCode = currencyValues.getString("currencyCode")
                    finalCurrSymbol = currencyValues.getString("currency")
                    isCurrencySupported = true
                }
            }
            // This falls back to the org-level values, including when the country entry exists but
            // its currency differs. Only the currency code is compared here. The gateway and code
            // default to an empty string, but a missing currency symbol still throws.
            if (!isCurrencySupported) {
                paymentGateway = currJson.optString("paymentGateway", "")
                finalCurrCode = currJson.optString("currencyCode", "")
                finalCurrSymbol = currJson.getString("currency")
                if (finalCurrCode == currency) {
                    isCurrencySupported = true
                }
            }
        } else {
            // The org values are accepted directly when both match. A null subscription gateway
            // never equals a string, so it always goes on to the multi-currency scan.
            if (paymentGateway == pg && finalCurrCode == currency) {
                isCurrencySupported = true
            } else {
                // This uses the stored isMultiCurrency flag, not the config's
                // multiCurrencySupport. Here getJSONObject throws if multiCurrencyValues is
                // missing.
                if (isMultiCurrencySupported) {
                    val multiCurrencyValues = currJson.getJSONObject("multiCurrencyValues")
                    val iterator = multiCurrencyValues.keys()
                    while (iterator.hasNext()) {
                        // The scan takes the first entry whose currency code and gateway both
                        // match. Entries that are not objects are skipped through the catch below.
                        val key = iterator.next() as String
                        val jsonObject: JSONObject
                        val paymentGatewayTemp: String
                        try {
                            jsonObject = multiCurrencyValues.getJSONObject(key)
                            // Only an entry matching both the currency and the gateway is taken
                            if (jsonObject.optString("currencyCode") != currency
                                || jsonObject.optString("paymentGateway") != pg
                            ) {
                                continue
                            }
                            paymentGatewayTemp = jsonObject.getString("paymentGateway")
                        } catch (e: JSONException) {
                            continue
                        }
                        // If the symbol cannot be read, the gateway is kept and the scan
                        // continues. finalCurrCode may already have changed by then, so the check
                        // after the loop settles the outcome.
                        try {
                            finalCurrCode = jsonObject.getString("currencyCode")
                            finalCurrSymbol = jsonObject.getString("currency")
                            paymentGateway = paymentGatewayTemp
                            break
                        } catch (e: JSONException) {
                            paymentGateway = paymentGatewayTemp
                        }
                    }
                }
                // This succeeds only if the scan replaced the org values with ones that match both
                // the subscription gateway and the membership currency.
                if (paymentGateway == pg && finalCurrCode == currency) {
                    isCurrencySupported = true
                }
            }
        }

        if (isCurrencySupported) {
            // The price is the discounted amount, falling back to the full amount and then 0.0.
            // For example, an amount of 500.0 with no discounted amount gives a price and an MRP
            // of 500.0, with discount "0".
            var discounted: Double? = subscription?.subscriptionDiscountedAmount
            if (discounted == null) {
                discounted = subscription?.subscriptionAmount ?: 0.0
            }

            val mrp: Double = subscription?.subscriptionAmount ?: 0.0
            val discount: String = (subscription?.subscriptionDiscount ?: 0).toString()
            // The model's flag wins, and the stored preference is used only when the model's flag
            // is null. The result becomes signRequired in startCheckout.
            val financialCreator = membershipModel.isFinancialCreator ?: prefs.getBoolean("isFinancialCreator", false)

            startCheckout(
                activity,
                membershipModel.id ?: "",
                discounted,
                mrp,
                discount,
                membershipModel.title ?: "Membership",
                finalCurrSymbol,
                finalCurrCode,
                paymentGateway,
                subscription,
                membershipModel.memV1,
                existingSubId,
                financialCreator
            )
        } else {
            Toast.makeText(
                activity,
                ApplicationLevel.getInstance().getLocalizedString(
                    R.string.payment_gateway_support_alert,
                    "payment_gateway_support_alert"
                ),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * JSONObject.put throws JSONException for non-finite doubles, so a NaN or infinite price or
     * mrp ends the call here.
     */
    @Throws(JSONException::class)
    fun startCheckout(
        activity: Activity,
        id: String,
        price: Double,
        mrp: Double,
        discount: String,
        title: String,
        currency: String,
        currencyCode: String,
        paymentGateway: String,
        subscription: Subscription?,
        memV1: Boolean,
        existingSubId: String?,
        signRequired: Boolean?
    ) {
        // A subscription with a gateway is required. After this return, Kotlin smart-casts
        // subscription to non-null, so the lines below can read its fields directly.
        if (subscription?.paymentGateway == null) {
            Toast.makeText(
                activity,
                ApplicationLevel.getInstance().getLocalizedString(
                    R.string.somethingwentwrong,
                    "somethingwentwrong"
                ),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val item = JSONObject()
        item.put("type", "membership")
        item.put("price", price)
        item.put("mrp", mrp)
        item.put("discount", discount)
        item.put("id", id)
        item.put("title", title)
        item.put("description", title)
        item.put("isSubscription", true)
        item.put("quantity", "1")
        item.put("recurInterval", subscription.subscriptionInterval)
        item.put("recurPeriod", subscription.subscriptionRecurPeriod)
        if (existingSubId != null) {
            item.put("existingSubId", existingSubId)
        }

        // memV1 marks the item and sets no plan id. Otherwise the plan id goes under a key named
        // for the subscription's own gateway, not the paymentGateway argument. Any other gateway
        // gets no plan id at all.
        if (memV1) {
            item.put("memV1", true)
        } else if (subscription.paymentGateway == "razorpay") {
            item.put("razorpayPlanId", subscription.subscriptionPlanId)
        } else if (subscription.paymentGateway == "stripe") {
            item.put("stripePlanId", subscription.subscriptionPlanId)
        } else if (subscription.paymentGateway == "cashfree") {
            item.put("cashfreePlanId", subscription.subscriptionPlanId)
        }

        // BookEntity carries the prices as strings and the item JSON as text, with the setup fee
        // fixed at "0".
        val book = BookEntity()
        book.setCourseType("membership")
        book.setBookId(id)
        book.setCategory("membership")
        book.price = price.toString()
        book.setupFee = "0"
        book.mrp = mrp.toString()
        book.discount = discount
        book.setBookJsonObject(item.toString())

        val sessionUtility = SessionUtility.getInstance(activity)
        val isCheckoutV2Enabled = sessionUtility.getBoolean("checkoutV2", false)

        if (isCheckoutV2Enabled) {
            // The cart entity copies fields from the BookEntity. finalGstRate, free trial and
            // trialDays are never set here, so they hold whatever a new BookEntity has.
            val cartOrderEntity = ShoppingCartOrderEntity()
            cartOrderEntity.itemJsonObject = book.bookJsonObject
            cartOrderEntity.finalGstRate = book.finalGstRate
            cartOrderEntity.discount = book.discount
            cartOrderEntity.setMrp(book.mrp)
            cartOrderEntity.subTotal = book.price
            cartOrderEntity.setItemId(book.bookId)
            cartOrderEntity.setCategory(book.category)
            cartOrderEntity.setCourseType(book.courseType)
            cartOrderEntity.setFreeTrial(book.isFreeTrial)
            cartOrderEntity.trialDays = book.trialDays
            cartOrderEntity.setSetupFee(book.setupFee)
            cartOrderEntity.isRecurringCheckoutV2 = true
            cartOrderEntity.isSignRequired = signRequired ?: false

            val orderIntent = Intent(activity, OrderDetailsActivity::class.java)
            // Both screens get the same extras except the ITEM type, and the currency code is sent
            // under two keys.
            orderIntent.putExtra("ITEM", cartOrderEntity)
            orderIntent.putExtra(BundleKeys.currencyCodeKey(), currencyCode)
            orderIntent.putExtra(BundleKeys.subscriptionKey(), subscription)
            orderIntent.putExtra(BundleKeys.itemIdKey(), id)
            orderIntent.putExtra("PAYMENT_GATEWAY", paymentGateway)
            orderIntent.putExtra("currency_code", currencyCode)
            orderIntent.putExtra("CURRENCY_SYMBOL", currency)
            orderIntent.putExtra("mem_v1", memV1)
            activity.startActivity(orderIntent)
        } else {
            // Only this path checks login; the checkoutV2 path opens OrderDetailsActivity without
            // checking it.
            if (sessionUtility.isLoggedIn) {
                val billingIntent = Intent(activity, BillingDetailsActivity::class.java)
                billingIntent.putExtra("ITEM", book)
                billingIntent.putExtra(BundleKeys.currencyCodeKey(), currencyCode)
                billingIntent.putExtra(BundleKeys.subscriptionKey(), subscription)
                billingIntent.putExtra(BundleKeys.itemIdKey(), id)
                billingIntent.putExtra("PAYMENT_GATEWAY", paymentGateway)
                billingIntent.putExtra("currency_code", currencyCode)
                billingIntent.putExtra("CURRENCY_SYMBOL", currency)
                billingIntent.putExtra("mem_v1", memV1)
                activity.startActivity(billingIntent)
            } else {
                Toast.makeText(
                    activity,
                    ApplicationLevel.getInstance().getLocalizedString(
                        R.string.login_alert_on_checkout,
                        "login_alert_on_checkout"
                    ),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
