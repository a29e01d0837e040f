package core

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import common.BaseViewModel

/** A fragment that renders each view state of its view model while its view is alive. */
abstract class BaseFragment<STATE, EVENT, VM : BaseViewModel<STATE, EVENT>> : Fragment() {
    abstract val viewModel: VM

    abstract fun renderState(viewState: STATE)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getViewState().observe(viewLifecycleOwner) { renderState(it) }
    }
}
