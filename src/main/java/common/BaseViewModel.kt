package common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** A view model that takes events and publishes view states, observed by its screen. */
abstract class BaseViewModel<STATE, EVENT>(application: Application) : AndroidViewModel(application) {
    protected val viewState = MutableLiveData<STATE>()

    fun getViewState(): LiveData<STATE> = viewState

    abstract fun processEvent(event: EVENT)
}
