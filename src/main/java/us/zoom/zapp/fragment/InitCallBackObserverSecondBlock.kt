package us.zoom.zapp.fragment

/**
 * A suspend block to collect secondary events
 *
 * @property component [ZappAppComponent] Parent component that passed in
 */
internal class InitCallBackObserverSecondBlock(
    private val component: ZappAppComponent
) {

    /**
     * A suspend block to collect secondary events; does nothing without a view model or flow
     */
    suspend fun run() {
        // A null view model ends this pass; the block runs again on the next lifecycle entry.
        val viewModel = component.callBackViewModel() ?: return
        // Collection suspends here until the flow completes or the lifecycle drops below the
        // active state.
        viewModel.secondaryEvents?.collect(ZappAppComponent.ZappSecondaryEventCollector(component))
    }

}
