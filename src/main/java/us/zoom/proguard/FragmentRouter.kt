package us.zoom.proguard

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager

/** Sends a route action to whoever listens for the request key on the fragment manager. */
object FragmentRouter {
    @JvmStatic fun route(key: String, action: String, fm: FragmentManager, requestKey: String) {
        fm.setFragmentResult(requestKey, bundleOf(key to action))
    }
}
