package com.community.activities

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val owner: () -> Fragment) : (() -> ViewModelStore) {
    override fun invoke(): ViewModelStore {
        // Every androidx Fragment is a ViewModelStoreOwner, so this cast holds for any owner.
        return (owner() as ViewModelStoreOwner).viewModelStore
    }
}
