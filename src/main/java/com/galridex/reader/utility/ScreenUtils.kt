package com.galridex.reader.utility

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.store.LoginRequiredDialog
import kotlin.math.roundToInt

/** Screen measures and the soft keyboard. */
object ScreenUtils {

    /** Set once a course request or review has been posted (AddReviewBottomSheet). */
    @JvmField
    var isCourseRequestSent = false

    /** Set once a review has been posted or removed, so the course's landing page loads its reviews again. */
    @JvmField
    var refreshNeeded = false

    /** dp to whole pixels at the device's density. */
    fun dpToPx(dp: Float): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

    /** dp to whole pixels, as store rows pad and size their views. */
    fun dpToPixels(dp: Float): Int = dpToPx(dp)

    fun dpToPixels(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    /** Pixels to dp at the device's density. */
    fun pxToDp(px: Float): Int = Math.round(px / Resources.getSystem().displayMetrics.density)

    /** The width of the store's category cards, set by their list as it binds them. */
    @JvmField
    var itemWidth = 0

    fun applyItemWidth(width: Float) {
        itemWidth = width.roundToInt()
    }

    /** A name with each word capitalised ("asha rao" -> "Asha Rao"). */
    fun formatName(name: String): String =
        name.trim().split(Regex("\\s+")).joinToString(" ") { it.replaceFirstChar(Char::uppercaseChar) }

    /** The store's heading is bold. */
    fun applyTextStyle(session: SessionUtility, activity: Activity, textView: android.widget.TextView) {
        textView.setTypeface(textView.typeface, android.graphics.Typeface.BOLD)
    }

    /** A cover's version as its URL carries it: 1 when the item has none. */
    fun validCoverVersion(version: Int?): Int = if (version == null || version < 1) 1 else version

    /** Whether a membership plan is on sale (enabled, with a price). */
    fun hasSubscription(subscription: com.galridex.reader.entities.Subscription?): Boolean =
        subscription != null && subscription.enabled && (subscription.subscriptionDiscountedAmount ?: subscription.subscriptionAmount ?: 0.0) > 0

    fun getCurrencySymbol(currency: String?): String? = AppUtils.getCurrencySymbol(currency)

    fun openUrl(activity: Activity, url: String) = AppUtils.openLink(activity, url, true, false)

    fun showKeyboard(view: View, activity: Activity?) {
        view.requestFocus()
        val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Shows HTML text (bold tags and the like) in the view. */
    fun setHtmlText(view: android.widget.TextView, html: String) {
        view.text = androidx.core.text.HtmlCompat.fromHtml(html, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun getScreenWidth(context: Context): Float = context.resources.displayMetrics.widthPixels.toFloat()

    fun roundToInt(value: Float): Int = value.roundToInt()

    /** A 16:9 cover's height for its width. */
    fun getCoverHeight(width: Float): Float = width * 9 / 16

    /** A session card's height (its 16:9 cover) for the card's width. */
    fun getCardHeight(width: Float): Int = getCoverHeight(width).roundToInt()

    /** How much below the mrp the price is, in percent. */
    fun getDiscountPercent(mrp: Double, price: Double): Double = (mrp - price) * 100 / mrp

    /** Outcome icon names to the glyphs shown for them; unknown names fall back to the calendar. */
    fun getOutcomeIconMap(): HashMap<String, String> = hashMapOf("OutlineGeneralCalendar" to "\uD83D\uDCC5")

    /**
     * For a guest, shows the login sheet with [message] (its "source" is [source]) and returns true;
     * a logged-in user gets false and the caller goes on.
     */
    fun showLoginAlertIfRequired(activity: FragmentActivity, source: String, message: String?): Boolean {
        if (SessionUtility.getInstance(activity).isLoggedIn()) return false
        val dialog = LoginRequiredDialog()
        dialog.arguments = Bundle().apply {
            putString("MESSAGE", message)
            putString("source", source)
        }
        dialog.show(activity.supportFragmentManager, dialog.tag)
        return true
    }
}
