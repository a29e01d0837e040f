package mvi

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import common.BaseViewModel

/** A fragment that sends intents to its view model and renders each view state it publishes. */
abstract class BaseMviFragment<STATE, INTENT, VM : BaseViewModel<STATE, INTENT>> : Fragment() {

    abstract fun viewModel(): VM

    abstract fun render(viewState: STATE)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel().getViewState().observe(viewLifecycleOwner) { render(it) }
    }
}
