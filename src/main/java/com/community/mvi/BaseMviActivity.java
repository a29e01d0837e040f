/*
 * Base activity that subscribes to the view model's state and hands each emitted state to the
 * subclass. Subclasses supply the view model through getViewModel, which must be ready when
 * onCreate runs, and draw the screen in renderViewState.
 */
package com.community.mvi;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import common.BaseViewModel;
import common.LogTag;

public abstract class BaseMviActivity<STATE, EVENT, ViewModel extends BaseViewModel<STATE, EVENT>> extends AppCompatActivity {

    /**
     * A single observer instance is reused for the subscription. It logs each state and then
     * renders it.
     */
    private final Observer<STATE> viewStateObserver = viewState -> {
        Log.d(LogTag.tagOf(BaseMviActivity.this), "observed viewState : " + viewState);
        renderViewState(viewState);
    };

    public abstract ViewModel getViewModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewModel viewModel = getViewModel();

        // Observing with this activity as lifecycle owner ties delivery of states to the
        // activity's lifecycle.
        viewModel
                .getViewState()
                .observe(this, viewStateObserver);
    }

    public abstract void renderViewState(STATE viewState);
}
