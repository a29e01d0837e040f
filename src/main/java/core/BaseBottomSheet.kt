package core

import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import common.BaseViewModel

/** A bottom sheet that renders each view state of its view model while its view is alive. */
abstract class BaseBottomSheet<STATE, EVENT, VM : BaseViewModel<STATE, EVENT>> : BottomSheetDialogFragment() {
    abstract val viewModel: VM

    abstract fun render(viewState: STATE)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getViewState().observe(viewLifecycleOwner) { render(it) }
    }
}
