package com.galridex.reader.mvi

import android.os.Bundle
import com.galridex.reader.onboarding.activities.BaseActivity2

/**
 * Screen of the MVI design: it sends intents to its view model and renders every state the view
 * model publishes, from onCreate on.
 */
abstract class BaseMviActivity<STATE, EVENT, VM : BaseViewModel<STATE, EVENT>> : BaseActivity2() {

    abstract val viewModel: VM

    abstract fun renderViewState(viewState: STATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.viewState.observe(this) { renderViewState(it) }
    }
}
