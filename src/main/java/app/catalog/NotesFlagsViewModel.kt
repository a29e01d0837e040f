/*
 * Exposes three boolean flags as LiveData, each starting false, for visibility, finishing and
 * cancelling.
 */
package app.catalog

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class NotesFlagsViewModel(application: Application) : AndroidViewModel(application) {

    val visible = MutableLiveData<Boolean>(false)
    val getVisible : LiveData<Boolean> get() = visible

    val finished = MutableLiveData<Boolean>(false)
    val getFinished : LiveData<Boolean> get() = finished

    val cancelled = MutableLiveData<Boolean>(false)
    val getCancelled : LiveData<Boolean> get() = cancelled

    fun setVisible(status : Boolean) {
        visible.value = status
    }

    /**
     * finish and cancel only ever set their flag to true, and nothing in this class sets either
     * back to false.
     */
    fun finish() {
        finished.value = true
    }

    fun cancel() {
        cancelled.value = true
    }
}
