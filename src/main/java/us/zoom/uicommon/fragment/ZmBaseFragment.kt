package us.zoom.uicommon.fragment

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** The base of the app's screens: shown in an activity of its own, or as a dialog. */
open class ZmBaseFragment : DialogFragment() {
    /** Closes the screen: a dialog is dismissed, else the activity showing it finishes. */
    fun finishFragment(animate: Boolean) {
        if (showsDialog) dismiss() else activity?.finish()
    }

    /** The fragment manager of the given kind; 1 is the one that holds this screen. */
    fun getFragmentManagerByType(type: Int): FragmentManager? = if (type == 1 && isAdded) parentFragmentManager else null
}
