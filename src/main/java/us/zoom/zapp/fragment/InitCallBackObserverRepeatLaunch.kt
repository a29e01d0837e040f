package us.zoom.zapp.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Runs [InitCallBackObserverRepeatBlock] each time the view lifecycle reaches [mainActiveState]
 *
 * @property fragment [Fragment] The fragment whose view lifecycle drives the block
 * @property mainActiveState [Lifecycle.State] Lifecycle state in which the block runs
 * @property component [ZappAppComponent] Parent component that passed in
 */
internal class InitCallBackObserverRepeatLaunch(
    private val fragment: Fragment,
    private val mainActiveState: Lifecycle.State,
    private val component: ZappAppComponent
) {

    /**
     * Runs the block while the view lifecycle is at least [mainActiveState]
     */
    suspend fun run() {
        // Reading viewLifecycleOwner throws when the fragment has no view, so call this only while
        // the view exists. run() suspends until that lifecycle is destroyed and rebuilds the block
        // on every re-entry.
        fragment.viewLifecycleOwner.lifecycle.repeatOnLifecycle(
            mainActiveState
        ) { InitCallBackObserverRepeatBlock(component).run() }
    }

}
