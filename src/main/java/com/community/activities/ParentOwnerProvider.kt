/*
 * Supplies its fixed fragment as owner of the view-model store and factory.
 */
package com.community.activities

import androidx.fragment.app.Fragment

class ParentOwnerProvider(private val owner: Fragment) : (() -> Fragment) {
    override fun invoke(): Fragment {
        return owner
    }
}
