/*
 * Holds one process-wide ViewModelStoreOwner, created lazily with double-checked locking. clear()
 * clears its store and drops the instance, so the next getInstance call builds a fresh one.
 */
package app.attachment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreHolder private constructor() : ViewModelStoreOwner {
    override val viewModelStore = ViewModelStore()

    companion object {
        // Volatile makes a write from one thread visible to other threads reading without the
        // lock.
        @Volatile
        private var INSTANCE: ViewModelStoreHolder? = null

        fun getInstance(): ViewModelStoreHolder {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ViewModelStoreHolder().also { INSTANCE = it }
            }
        }

        fun clear() {
            INSTANCE?.viewModelStore?.clear()
            INSTANCE = null
        }
    }
}
