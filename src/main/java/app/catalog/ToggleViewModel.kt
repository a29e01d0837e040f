/*
 * Holds one Boolean toggle in a SingleLiveEvent, written by setToggle and observed through a
 * read-only LiveData view.
 */
package app.catalog

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import livedata.SingleLiveEvent

class ToggleViewModel(application: Application) : AndroidViewModel(application) {

    private val _toggle = SingleLiveEvent<Boolean>()
    val toggle: LiveData<Boolean> get() = _toggle
    fun setToggle(shouldShow: Boolean) {
        _toggle.value = shouldShow
    }
}
