/*
 * Supplies the owner fragment's ViewModelStore, which decides where the view model instance lives.
 */
package com.community.activities

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val owner: () -> Fragment) : (() -> ViewModelStore) {
    override fun invoke(): ViewModelStore {
        return owner().viewModelStore
    }
}
