/*
 * Provides one process-wide ViewModelStoreOwner, created lazily with double-checked locking.
 * clearViewModelStore clears its ViewModels and drops the instance, so the next getInstance call
 * builds a fresh, empty store.
 */
package com.galridex.reader.utility

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class AppViewModelStoreOwner private constructor() : ViewModelStoreOwner {
    override val viewModelStore : ViewModelStore = ViewModelStore()

    companion object {
        @Volatile
        private var instance: AppViewModelStoreOwner? = null

        fun clearViewModelStore() {
            instance?.viewModelStore?.clear()
            instance = null
        }

        fun getInstance(): AppViewModelStoreOwner {
            return instance ?: synchronized(this) {
                instance ?: AppViewModelStoreOwner().also { instance = it }
            }
        }
    }
}
