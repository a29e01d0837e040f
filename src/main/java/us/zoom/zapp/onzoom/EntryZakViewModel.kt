package us.zoom.zapp.onzoom

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import us.zoom.proguard.LiveEvent

/** The events page's reload requests (its title bar's refresh): each one loads the page again. */
class EntryZakViewModel : ViewModel() {
    private val reloadEvent = LiveEvent<Any>()

    fun getReloadEvent(): LiveData<Any> = reloadEvent

    fun sendAction(action: Any) {
        reloadEvent.setValue(action)
    }
}
