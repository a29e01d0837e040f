package us.zoom.zapp.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Launch a suspend block to collect tertiary events
 *
 * @property fragment [Fragment] The fragment whose view lifecycle drives the block
 * @property mainActiveState [Lifecycle.State] Lifecycle state in which the block runs
 * @property component [ZappAppComponent] Parent component that passed in
 */
internal class InitCallBackObserverThirdLaunch(
    private val fragment: Fragment,
    private val mainActiveState: Lifecycle.State,
    private val component: ZappAppComponent
) {

    /**
     * Launch a suspend block to collect tertiary events
     */
    suspend fun run() {
        // Suspends until the view lifecycle is destroyed. Each return to mainActiveState starts a
        // fresh block and collector, and dropping below it cancels collection.
        fragment.viewLifecycleOwner.lifecycle.repeatOnLifecycle(
            mainActiveState
        ) { InitCallBackObserverThirdBlock(component).run() }
    }

}
