package us.zoom.zapp.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Launch a suspend block to collect secondary events
 *
 * @property fragment [Fragment] The fragment whose view lifecycle drives the block
 * @property mainActiveState [Lifecycle.State] Lifecycle state in which the block runs
 * @property component [ZappAppComponent] Parent component that passed in
 */
internal class InitCallBackObserverSecondLaunch(
    private val fragment: Fragment,
    private val mainActiveState: Lifecycle.State,
    private val component: ZappAppComponent
) {

    /**
     * Launch a suspend block to collect secondary events
     */
    suspend fun run() {
        // Suspends until the view lifecycle is destroyed. Each return to mainActiveState starts a
        // fresh block and collector, so secondary events are collected again after cancellation.
        fragment.viewLifecycleOwner.lifecycle.repeatOnLifecycle(
            mainActiveState
        ) { InitCallBackObserverSecondBlock(component).run() }
    }

}
