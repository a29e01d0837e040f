package us.zoom.proguard

import android.Manifest
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

/**
 * What an events title bar's buttons do for its fragment. Close and resize are left to the bar's
 * own handler; scan asks for the camera, and the page opens the scanner once it is granted
 * (request code [REQUEST_CAMERA]).
 */
open class TitleBarHandler : ViewModel() {
    open fun onClose(fragment: Fragment) {}

    open fun onResize(fragment: Fragment) {}

    open fun onScan(fragment: Fragment) {
        if (fragment.isAdded) fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
    }

    companion object {
        const val REQUEST_CAMERA = 2006
    }
}
