package com.galridex.reader.utility

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.galridex.applicationlevel.ApplicationLevel

/** Small UI helpers the screens share: toasts, alerts, the soft keyboard and dp sizes. */
object CommonUtility {

    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    @JvmStatic
    fun showToast(message: String?) = toast(message, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showLongToast(message: String?) = toast(message, Toast.LENGTH_LONG)

    private fun toast(message: String?, length: Int) {
        if (!message.isNullOrEmpty()) Toast.makeText(ApplicationLevel.getInstance(), message, length).show()
    }

    /** A message shown as a toast on the given screen. */
    @JvmStatic
    fun showErrorMessage(context: Context, message: String?) {
        if (!message.isNullOrEmpty()) Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun showErrorDialog(context: Context, message: String?) = showAlert(context, null, message)

    @JvmStatic
    fun showAlertDialog(context: Context, title: String?, message: String?) = showAlert(context, title, message)

    /** An alert with an OK button; nothing is shown once the screen is finishing. */
    @JvmStatic
    fun showAlert(context: Context, title: String?, message: String?) {
        if (context is Activity && context.isFinishing) return
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok, null).show()
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        hideKeyboard(activity, activity.currentFocus ?: View(activity))
    }

    @JvmStatic
    fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Once an account is made the form is done: the keyboard goes and the screen closes. */
    @JvmStatic
    fun handlePostSignup(activity: Activity) {
        hideKeyboard(activity)
        if (!activity.isFinishing) activity.finish()
    }

    /** A spinner over the screen while a request runs, returned for the caller to dismiss; the user can dismiss it too. */
    @JvmStatic
    fun showProgressDialog(activity: Activity): android.app.ProgressDialog =
        android.app.ProgressDialog(activity).apply { setCanceledOnTouchOutside(true); show() }

    /** Seconds as m:ss, such as 0:29. */
    @JvmStatic
    fun formatSeconds(seconds: Int): String = String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60)

    /** An amount with two decimals, as prices show it. */
    @JvmStatic
    fun formatAmount(amount: Double): String = String.format(java.util.Locale.US, "%.2f", amount)

    /** An amount the server sent as text, with the organisation's currency symbol; text that isn't a number stays as it is. */
    @JvmStatic
    fun formatAmount(amount: String?): String {
        val value = amount?.toDoubleOrNull() ?: return amount ?: ""
        return SessionUtility.getInstance(ApplicationLevel.getInstance()).currencySymbol + formatAmount(value)
    }

    /** A number with at most two decimals and none when whole: 100.0 is "100", 16.666 is "16.67". */
    @JvmStatic
    fun formatNumber(value: Double): String =
        java.text.DecimalFormat("0.##", java.text.DecimalFormatSymbols(java.util.Locale.US)).format(value)
}
