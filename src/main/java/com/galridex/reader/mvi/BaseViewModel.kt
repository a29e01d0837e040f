package com.galridex.reader.mvi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * View model of an MVI screen: the screen hands every user action in as an intent through
 * processIntent, and renders each view state the model publishes.
 */
abstract class BaseViewModel<STATE, EVENT> : ViewModel() {

    protected val mutableViewState = MutableLiveData<STATE>()

    val viewState: LiveData<STATE> get() = mutableViewState

    abstract fun processIntent(event: EVENT)
}
