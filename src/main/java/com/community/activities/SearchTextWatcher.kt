/*
 * Text watcher that trims each change, shows the header's cancel icon only for non-blank text, and
 * stores the trimmed text as the view model's search query; the debounced search later reads that
 * query.
 */
package com.community.activities

import android.text.Editable
import android.text.TextWatcher
import com.community.customeview.UnSearchAndMentionHeader

class SearchTextWatcher(
    private val header: UnSearchAndMentionHeader,
    private val fragment: MentionSearchFragment
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val query = s?.toString()?.trim() ?: ""
        header.showCancelIcon = query.isNotEmpty()
        fragment.viewModel().updateSearchQuery(query)
    }

    override fun afterTextChanged(s: Editable?) {}
}
