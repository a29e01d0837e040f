/*
 * A reusable LinearLayout header for the search, mentions and bookmarks screens. It inflates its
 * layout into itself, gives the host the search field and the cancel icon, and shows or hides the
 * title, subtext, close icon, loader and back button. Clicks on back and cancel go to nullable
 * lambdas that the host assigns. The cancel click clears the search text before it calls back.
 * setData picks one layout for each MessageFilter value.
 */
package com.community.customeview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import bindings.UnSearchHeaderBinding
import app.attachment.MessageFilter

class UnSearchAndMentionHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with `this` as the parent puts the layout's views straight into this LinearLayout,
     * so every child is reached through `binding`.
     */
    private val binding = UnSearchHeaderBinding.inflate(LayoutInflater.from(context), this)

    /**
     * These are read when a click happens, so the host can set or replace them at any time. If one
     * is null, the click does nothing beyond the built-in behaviour.
     */
    var onBackClickListener: (() -> Unit)? = null
    var onCancelClickListener: (() -> Unit)? = null

    val searchEditText: EditText get() = binding.etSearch
    val cancelBtn: ImageView get() = binding.icCloseBtn


    /**
     * An empty value hides the title with GONE, so it takes no space. The old text is not cleared,
     * only hidden. The initializer does not run the setter, so the first visibility comes from the
     * layout.
     */
    var title: String = ""
        set(value) {
            field = value
            if (value.isEmpty()) {
                binding.tvTitle.visibility = View.GONE
            } else {
                binding.tvTitle.visibility = View.VISIBLE
                binding.tvTitle.text = value
            }
        }

    var subtext: String = ""
        set(value) {
            field = value
            if (value.isEmpty()) {
                binding.tvSubtext.visibility = View.GONE
            } else {
                binding.tvSubtext.visibility = View.VISIBLE
                binding.tvSubtext.text = value
            }
        }

    /**
     * The initial false is written straight to the field without calling the setter, so the icon's
     * visibility comes from the layout until the first assignment.
     */
    var showCancelIcon = false
        set(value) {
            field = value
            if (value) {
                binding.icCloseBtn.visibility = View.VISIBLE
            } else {
                binding.icCloseBtn.visibility = View.GONE
            }
        }

    var showSearchLoader = false
        set(value) {
            field = value
            if (value) {
                binding.searchLoader.visibility = View.VISIBLE
            } else {
                binding.searchLoader.visibility = View.GONE
            }
        }

    init {
        // Handle back button click
        binding.icBack.setOnClickListener {
            onBackClickListener?.invoke()
        }

        // Handle cancel button click
        binding.icCloseBtn.setOnClickListener {
            // The text is cleared first, so the callback sees an empty field. Any TextWatcher on
            // etSearch also fires.
            binding.etSearch.setText("")
            onCancelClickListener?.invoke()
        }
    }

    fun setBackButtonVisible(visible: Boolean) {
        if (visible) {
            binding.backButtonLayout.visibility = View.VISIBLE
        } else {
            binding.backButtonLayout.visibility = View.GONE
        }

    }

    /**
     * This writes to the views directly and skips the title/subtext properties, so their backing
     * fields are not updated. For example, SEARCH with subText "3 results" shows the subtext and
     * the back button, while MENTIONS or BOOKMARKS hide both.
     */
    fun setData(headerType: SearchAndMentionHeaderData) {
        when (headerType.fragmentType) {
            MessageFilter.MENTIONS -> {
                binding.tvTitle.text = headerType.title
                binding.tvSubtext.visibility = View.GONE
                setBackButtonVisible(false)
            }

            MessageFilter.BOOKMARKS -> {
                binding.tvTitle.text = headerType.title
                binding.tvSubtext.visibility = View.GONE
                setBackButtonVisible(false)
            }

            MessageFilter.SEARCH -> {
                binding.tvTitle.text = headerType.title
                binding.tvSubtext.visibility = View.VISIBLE
                binding.tvSubtext.text = headerType.subText
                setBackButtonVisible(true)
            }
        }
    }


    /**
     * subText defaults to empty and is read only in the SEARCH branch of setData.
     */
    data class SearchAndMentionHeaderData(
        val title: String,
        val subText: String = "",
        val fragmentType: MessageFilter
    )

}
