/*
 * Chooses the view-model factory when the view model is first created: the owner fragment's
 * default factory if it provides one, otherwise the given fragment's. MentionSearchFragment passes
 * itself for both.
 */
package com.community.activities

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(private val owner: () -> Fragment, private val fragment: Fragment) : (() -> ViewModelProvider.Factory) {
    override fun invoke(): ViewModelProvider.Factory {
        val parentFragment = owner()
        return when (parentFragment) {
            is HasDefaultViewModelProviderFactory -> parentFragment.defaultViewModelProviderFactory
            else -> fragment.defaultViewModelProviderFactory
        }
    }
}
