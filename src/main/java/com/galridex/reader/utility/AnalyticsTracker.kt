/*
 * Every tracking method ends in the companion's track, which builds Segment Properties from
 * name/value pairs and sends them only if analytics() yields an instance. That check runs on each
 * event, so initialize must run first to store the application context, or every event and
 * identify is dropped. Instance methods are reached through INSTANCE, and the static context is
 * the only shared state.
 */
package com.galridex.reader.utility

import android.content.Context
import android.os.Bundle
import com.galridex.applicationlevel.ApplicationLevel
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import org.json.JSONObject

/**
 * Product analytics events of the app, sent to Segment once ApplicationLevel has set up its
 * Analytics instance (analytics enabled); before that they are dropped.
 */
class AnalyticsTracker {

    /**
     * These are fixed event-name strings for callers to pass to track or trackEvent; the functions
     * return the same literal on every call.
     */
    object EventNames {
        const val switchToSignUp = "switch_to_sign_up"
        const val switchToLogin = "switch_to_login"
        const val skipLogin = "skip_login"
        const val requestTimeout = "request_timeout"
        const val skip = "custom_fields_skip"
        const val verify = "custom_fields_verify"
        fun phoneVerified() = "phone_verified"
        fun otpSent() = "otp_sent"
        fun forgotPasswordBack() = "forgot_password_back"
        fun signupBack() = "sign_up_back"
        fun loginBack() = "login_back"
        fun skipForNow() = "skip_for_now"
        fun loginResendCode() = "login_resend_code"
        fun forgotPasswordResendCode() = "forgot_password_resend_code"
        fun otpLoginEvent() = "otp_login"
    }

    /**
     * requestTimeout aliases EventNames.requestTimeout, and timeoutEvent returns that same value,
     * so all three spellings send one event name.
     */
    object Events {
        const val requestTimeout = EventNames.requestTimeout
        const val phoneOtpSent = "phone_otp_sent"
        const val phoneVerification = "phone_verification"
        const val emailVerified = "email_verified"
        const val emailOtpSent = "email_otp_sent"
        const val otpTimeout = "otp_timeout"
        fun timeoutEvent() = requestTimeout
    }

    /**
     * Null bundles are filtered out and each remaining one becomes a key-to-value map: [b1, null]
     * sends items [map(b1)]. A null array yields a null pair, which track then drops.
     */
    fun trackPurchaseBundles(bundles: Array<Bundle?>?, currency: String?, amount: String?, coupon: String?, orderId: String?,
                             success: Boolean, subscription: Any?, vararg extra: Any?) =
        track("purchase", "items" to bundles?.filterNotNull()?.map { bundleToMap(it) }, "currency" to currency,
            "amount" to amount, "coupon" to coupon, "orderId" to orderId, "success" to success, "subscription" to subscription?.toString())

    /**
     * This sends the same "purchase" event as trackPurchaseBundles, so purchases from either path
     * share one name.
     */
    fun trackPurchaseItems(items: List<Bundle>?, currency: String?, amount: String?, coupon: String?, orderId: String?,
                           success: Boolean, subscription: Any?) =
        track("purchase", "items" to items?.map { bundleToMap(it) }, "currency" to currency, "amount" to amount,
            "coupon" to coupon, "orderId" to orderId, "success" to success, "subscription" to subscription?.toString())

    /**
     * A null source sends the event without a source property.
     */
    fun trackMembershipSheet(source: String?) = track("membership_sheet_opened", "source" to source)

    /** The app's text for a string resource, in the user's language (see ApplicationLevel.getLocalizedString). */
    fun getLabel(id: Int, key: String): String = ApplicationLevel.getInstance().getLocalizedString(id, key)

    fun getUserId(): String? = ApplicationLevel.getInstance().userId

    /**
     * The companion holds the single tracker instance and the context that analytics() needs.
     */
    companion object {
        @JvmField val INSTANCE = AnalyticsTracker()
        const val googleLoginMethod = "google"
        /**
         * This is the application context, set only by initialize, and null until then.
         */
        private var context: Context? = null

        /**
         * Storing applicationContext keeps the tracker from holding an Activity past its life.
         */
        @JvmStatic fun initialize(context: Context) { this.context = context.applicationContext }
        @JvmStatic fun getInstance() = INSTANCE
        /** A completed purchase: its items, amount, order and how it was paid. */
        @JvmStatic fun logPurchase(bundles: Array<Bundle?>?, currency: String?, amount: String?, coupon: String?, orderId: String?,
                                   success: Boolean, subscription: Any?, vararg details: Any?) =
            INSTANCE.trackPurchaseBundles(bundles, currency, amount, coupon, orderId, success, subscription, *details)
        /**
         * This sends no properties; the overload taking method and flow sends the same event name
         * with them.
         */
        @JvmStatic fun trackLoginSuccess() = track("login_success")
        @JvmStatic fun getApplicationLevel(): ApplicationLevel = ApplicationLevel.getInstance()

        /**
         * Returns null, so the event is dropped, when the context is unset, ApplicationLevel has
         * no instance, or analytics is disabled. Because it checks on every call, switching
         * analytics off takes effect on the next event.
         */
        private fun analytics(): Analytics? {
            val app = ApplicationLevel.getInstance()
            return if (context != null && app != null && app.isAnalyticsEnabled) Analytics.with(context) else null
        }

        /**
         * Pairs with null values are skipped: track("x", "a" to 1, "b" to null) sends only {a: 1}.
         */
        @JvmStatic fun track(event: String, vararg properties: Pair<String, Any?>) {
            val props = Properties()
            properties.filter { it.second != null }.forEach { props.putValue(it.first, it.second) }
            analytics()?.track(event, props)
        }

        /**
         * Each key maps to the Bundle's raw stored value, so nested values keep their own types.
         */
        private fun bundleToMap(bundle: Bundle) = bundle.keySet().associateWith { bundle.get(it) }

        /**
         * Both aliases send the event name with no properties.
         */
        @JvmStatic fun trackEvent(event: String) = track(event)
        @JvmStatic fun logEvent(event: String) = track(event)
        /**
         * A call with a String second argument picks this overload rather than the vararg one, and
         * sends that string as "source".
         */
        @JvmStatic fun track(event: String, source: String?) = track(event, "source" to source)
        /**
         * All errors share the event name "error"; the specific name goes in "type".
         */
        @JvmStatic fun trackError(event: String) = track("error", "type" to event)

        /**
         * Without a stored context this returns before reading the session; the traits take the
         * email and name the session holds.
         */
        @JvmStatic fun identifyUser() {
            val session = SessionUtility.getInstance(context ?: return)
            analytics()?.identify(ApplicationLevel.getInstance().userId, Traits().putEmail(session.email).putName(session.userName), null)
        }

        /**
         * The identify call comes before "logged_in" so Segment attributes the event to the user
         * just identified.
         */
        @JvmStatic fun onUserLoggedIn() { identifyUser(); track("logged_in") }
        /**
         * Segment's reset clears the stored identity, so later events are not tied to the previous
         * user.
         */
        @JvmStatic fun resetTracking() { analytics()?.reset() }
        @JvmStatic fun trackMultipleAccounts() = track("multiple_accounts_found")
        @JvmStatic fun logForgotPasswordClicked() = track("forgot_password_clicked")
        @JvmStatic fun onAlreadyEnrolledClosed() = track("already_enrolled_closed")
        @JvmStatic fun trackChatOpened() = track("community_chat_opened")
        @JvmStatic fun trackForumOpened() = track("community_forum_opened")
        @JvmStatic fun trackBack(page: String) = track("back_clicked", "page" to page)
        @JvmStatic fun trackPageExit(page: String) = track("page_exit", "page" to page)
        @JvmStatic fun trackRenewClick(source: String) = track("membership_renew_clicked", "source" to source)
        @JvmStatic fun trackMembershipClick(source: String) = track("membership_clicked", "source" to source)
        @JvmStatic fun trackAuthMethod(flow: String, method: String) = track("auth_method_selected", "flow" to flow, "method" to method)
        @JvmStatic fun trackLoginMethod(method: String) = track("login_method_selected", "method" to method)
        @JvmStatic fun trackLoginSuccess(method: String, flow: String?) = track("login_success", "method" to method, "flow" to flow)
        /**
         * A null marketingConsent is left out of the event, not sent as false.
         */
        @JvmStatic fun trackSignupClick(referralCode: String?, marketingConsent: Boolean?) =
            track("sign_up_clicked", "referralCode" to referralCode, "marketingConsent" to marketingConsent)
        @JvmStatic fun trackSignUp(method: String, referralCode: String?, marketingConsent: Boolean) =
            track("signed_up", "method" to method, "referralCode" to referralCode, "marketingConsent" to marketingConsent)
        @JvmStatic fun trackMarketingConsent(userId: String?, userName: String?, consent: Boolean) =
            track("marketing_consent", "userId" to userId, "userName" to userName, "consent" to consent)
        @JvmStatic fun trackMembershipPlanClicked(plan: String, planCount: Int, userId: String?, source: String?, membershipId: String?) =
            track("membership_plan_clicked", "plan" to plan, "planCount" to planCount, "userId" to userId,
                "source" to source, "membershipId" to membershipId)
        /**
         * subscription, orderItems and source are sent as their toString text; any null among them
         * is dropped.
         */
        @JvmStatic fun trackBillingDetails(hasCustomFields: Boolean, state: String?, subscription: Any?, orderItems: Any?, amount: String?, source: Any?) =
            track("billing_details_submitted", "customFields" to hasCustomFields, "state" to state,
                "subscription" to subscription?.toString(), "items" to orderItems?.toString(), "amount" to amount, "source" to source?.toString())
        /**
         * position is sent as given here, unlike section clicks, which recount it through
         * getRowPosition.
         */
        @JvmStatic fun trackCategoryClick(category: String?, isGraphyCurated: Boolean, position: Int, courseCount: Any?, source: String) =
            track("category_clicked", "category" to category, "curated" to isGraphyCurated, "position" to position,
                "courseCount" to courseCount, "source" to source)

        /** Position of a home row counted over the rows above it that are expanded. */
        @JvmStatic fun getRowPosition(position: Int, expandedStates: Map<Int, Boolean>) =
            (0 until position).count { expandedStates[it] != false } + 1

        /**
         * Example: position 3 with expandedStates {1: false} counts rows 0 and 2, since a missing
         * key counts as expanded, so rowPosition is 2 + 1 = 3.
         */
        @JvmStatic fun trackSectionClick(title: String?, isGraphyCurated: Boolean, position: Int, courseCount: Int?,
                                         sourceScreen: String, expandedStates: Map<Int, Boolean>) =
            track("section_clicked", "section" to title, "curated" to isGraphyCurated,
                "rowPosition" to getRowPosition(position, expandedStates), "courseCount" to courseCount, "source" to sourceScreen)

        /** Source properties that a list hands on with each item it opens. */
        @JvmStatic fun buildEventPayload(source: String, row: String?, isGraphyCurated: Boolean, rowPosition: Int?, layout: String) =
            JSONObject().put("source", source).put("row", row).put("curated", isGraphyCurated).put("rowPosition", rowPosition).put("layout", layout)
        /**
         * A null rowPosition, or a null row, makes org.json's put remove that key, so the payload
         * carries no rowPosition at all.
         */
        @JvmStatic fun buildSourceJson(source: String, row: String?, isGraphyCurated: Boolean, viewType: String) =
            buildEventPayload(source, row, isGraphyCurated, null, viewType)
        /**
         * This builds the same payload as buildEventPayload; only the name differs.
         */
        @JvmStatic fun buildPageEvent(source: String, row: String?, isGraphyCurated: Boolean, rowPosition: Int?, layout: String) =
            buildEventPayload(source, row, isGraphyCurated, rowPosition, layout)
        /**
         * Like buildPageEvent, this returns buildEventPayload's result unchanged.
         */
        @JvmStatic fun buildSectionProperties(source: String, row: String?, isGraphyCurated: Boolean, rowPosition: Int?, layout: String) =
            buildEventPayload(source, row, isGraphyCurated, rowPosition, layout)
    }
}
