/*
 * Builds a confirmation alert with a localized title, message and two buttons. Cancel has no
 * listener, so it only dismisses the dialog. Delete hands the work to the host's
 * deleteAccountClick, so the dialog itself makes no request.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.galridex.reader.feature_setting.ui.SettingsActivity

/** Asks the user to confirm deleting their account; Delete has the settings screen delete it. */
class DeleteTagDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val app = ApplicationLevel.getInstance()
        return AlertDialog.Builder(requireContext())
            .setTitle(app.getLocalizedString(R.string.delete_account_text, "delete_account_text"))
            .setMessage(app.getLocalizedString(R.string.delete_account_confirm, "delete_account_confirm"))
            .setNegativeButton(app.getLocalizedString(R.string.cancel, "cancel"), null)
            .setPositiveButton(app.getLocalizedString(R.string.delete, "delete")) { _, _ ->
                (requireActivity() as SettingsActivity).deleteAccountClick()
            }
            .create()
    }
}
