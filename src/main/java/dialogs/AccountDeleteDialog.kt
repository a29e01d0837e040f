/*
 * Builds an alert whose title and message come from ApplicationLevel's localized strings, each
 * looked up by resource id and key name. Its one button runs signOut, which clears the stored
 * session and the cart, starts the welcome screen as a fresh task, and finishes the hosting
 * activity.
 */
package dialogs

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.galridex.reader.activity.CourseWelcomeScreenActivity
import com.galridex.reader.fragments.CartDialogFragment

/**
 * Tells the user their account is deleted; OK (the only way out) signs them out to the welcome
 * screen.
 */
class AccountDeleteDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This is set on the fragment rather than the builder, so DialogFragment applies it to the
        // dialog it shows, and back presses and outside taps leave it open.
        isCancelable = false
        val app = ApplicationLevel.getInstance()
        return AlertDialog.Builder(requireContext())
            .setTitle(app.getLocalizedString(R.string.delete_account_text, "delete_account_text"))
            .setMessage(app.getLocalizedString(R.string.account_deleted_message, "account_deleted_message"))
            .setPositiveButton(android.R.string.ok) { _, _ -> signOut() }
            .create()
    }

    private fun signOut() {
        // Taken before the clears so that the same activity both starts the welcome screen and
        // finishes. requireActivity throws if the fragment is already detached.
        val activity = requireActivity()
        ApplicationLevel.getInstance().sessionUtility.clearSession()
        CartDialogFragment.newInstance().clearCart()
        // NEW_TASK together with CLEAR_TASK removes every activity of the task, so back cannot
        // return to a signed-in screen.
        activity.startActivity(Intent(activity, CourseWelcomeScreenActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity.finish()
    }
}
