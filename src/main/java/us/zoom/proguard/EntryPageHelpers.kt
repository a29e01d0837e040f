/*
 * Small helpers for the events pages: opening a link in another app, formatting and logging
 * exceptions, and detecting a screen reader. Also a dialog that sends the user to the app's
 * settings page after a permission was denied for good.
 */
package us.zoom.proguard

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.accessibility.AccessibilityManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import us.zoom.videomeetings.R

/** Opens a link outside the page, in the app that handles it. */
object UrlLauncher {
    @JvmStatic fun open(activity: Activity, url: String) {
        // ACTION_VIEW lets the system choose the app that handles the URL's scheme.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

/**
 * The call appends to the prefix builder and so changes it. Example: a prefix of "load: " with
 * IllegalStateException("x") gives "load: java.lang.IllegalStateException: x".
 */
object ExceptionFormatter {
    /** The exception's class and message after the given prefix. */
    @JvmStatic fun format(e: Exception, prefix: StringBuilder): String = prefix.append(e.javaClass.name).append(": ").append(e.message).toString()
}

object ErrorLogger {
    @JvmStatic fun logError(message: String) {
        Log.e("ZappError", message)
    }
}

object AccessibilityHelper {
    @JvmStatic fun isScreenReaderRunning(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return false
        // Touch exploration is on only while a screen reader runs, so both flags must be set.
        return manager.isEnabled && manager.isTouchExplorationEnabled
    }
}

/** Tells that a permission was denied for good, and offers the app's settings to grant it. */
object PermissionDeniedDialog {
    private const val ARG_PERMISSION = "permission"

    @JvmStatic fun show(manager: FragmentManager, permission: String) {
        // The permission travels in the arguments so it survives when the fragment is recreated,
        // and the class name serves as the fragment tag.
        DeniedFragment().apply { arguments = Bundle().apply { putString(ARG_PERMISSION, permission) } }
            .show(manager, PermissionDeniedDialog::class.java.name)
    }

    class DeniedFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val permission = requireArguments().getString(ARG_PERMISSION)
            return AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.zm_permission_denied_message, permission))
                .setPositiveButton(R.string.zm_btn_settings) { _, _ ->
                    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null)))
                }
                .setNegativeButton(R.string.zm_btn_cancel, null)
                .create()
        }
    }
}
