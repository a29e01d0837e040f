/*
 * Shows the library filters handed to newInstance in a bottom sheet and lets the user apply or
 * clear them on the hosting ReaderFragment. newInstance puts the list into the fragment arguments,
 * and onViewCreated reads it back and passes it to setFilters. setFilters drops unnamed entries
 * and binds the rest to a FilterAdapter in the RecyclerView. Both buttons call into the parent
 * fragment first and then dismiss the sheet, and the list's touch listener keeps scroll gestures
 * inside the list.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.FilterAdapter
import app.databinding.FilterSheetBindingBase
import app.resources.LayoutRes
import app.resources.StringRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.models.VerticalFilter
import com.galridex.reader.utility.BundleKeys
import theme.ThemeRes

  /**
   * The parent fragment is cast to ReaderFragment by both buttons, so the sheet must be hosted
   * by one.
   */
  class LibraryFilterSheet : BottomSheetDialogFragment() {

    /**
     * Null until setFilters runs. The apply button does nothing while this is null or its filters
     * are null.
     */
    private var adapter: FilterAdapter? = null
    /**
     * Singleton used only to look up the localized button and label texts in onViewCreated.
     */
    private val app: ApplicationLevel = ApplicationLevel.getInstance()

    companion object {

        @JvmStatic
        fun newInstance(libraryFilters: ArrayList<VerticalFilter>): LibraryFilterSheet {
            return LibraryFilterSheet().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(
                        BundleKeys.libraryFilters(),
                        libraryFilters
                    )
                }
            }
        }
    }

    /**
     * Set in onCreateView. setFilters and onViewCreated both read it, so neither may run before
     * the view is inflated.
     */
    lateinit var binding: FilterSheetBindingBase

    /**
     * The dialog picks up this custom bottom-sheet theme instead of the default one.
     */
    override fun getTheme(): Int {
        return ThemeRes.CustomBottomSheetDialog
    }

    /**
     * Needs binding, so this can only be called after onCreateView. Filters with a null id, or an
     * empty or null galridexResourceGalridexFilter1, are dropped. A new adapter replaces any earlier
     * one.
     */
    fun setFilters(libraryFilters: ArrayList<VerticalFilter>) {

        // The progress bar is hidden as soon as any list arrives, even one that leaves no filters
        // after filtering.
        binding.progressBar.visibility = View.GONE

        // A fresh list is built, so the filtering below does not modify the caller's list.
        val filters = ArrayList<VerticalFilter>()

        for (item in libraryFilters) {

            // Example: a filter whose id is null, or whose galridexResourceGalridexFilter1 is "",
            // gives a null or empty name and is skipped. One with a non-empty value is kept.
            val name = item.id?.galridexResourceGalridexFilter1

            if (!name.isNullOrEmpty()) {
                filters.add(item)
            }
        }

        // requireActivity throws IllegalStateException if the sheet is no longer attached to an
        // activity.
        adapter = FilterAdapter(requireActivity(), filters)

        binding.filtersList.layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)

        binding.filtersList.adapter = adapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment framework attaches the returned root view
        // itself.
        binding = DataBindingUtil.inflate(
            inflater,
            LayoutRes.bottomsheet_library_filter,
            container,
            false
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val libraryFilters =
            arguments?.getParcelableArrayList<VerticalFilter>(BundleKeys.libraryFilters())

        // The sheet has to be created through newInstance. If the arguments hold no list, the !!
        // throws a NullPointerException here.
        setFilters(libraryFilters!!)

        binding.applyFiltersLabel.text =
            app.getSpString(
                StringRes.apply_filters,
                "apply_filters"
            )

        // The cancel button is labelled as clearing filters, and its click resets the parent's
        // filters rather than only closing the sheet.
        binding.cancelButton.text =
            app.getSpString(
                StringRes.clear_filters,
                "clear_filters"
            )

        binding.applyButton.text =
            app.getSpString(
                StringRes.apply,
                "apply"
            )

        // resetFilters runs before dismiss, while the parent fragment is still reachable through
        // parentFragment.
        binding.cancelButton.setOnClickListener { v: View ->
            (parentFragment as ReaderFragment).resetFilters()
            dismiss()
        }

        // If there is no adapter, or its filters are null, the click returns early and the sheet
        // stays open. Otherwise the parent shows the selected filters and the sheet is dismissed.
        binding.applyButton.setOnClickListener { v ->

            adapter?.filters ?: return@setOnClickListener
            (parentFragment as ReaderFragment).showSelectedFilters()
            dismiss()
        }

        // Keeps the parent sheet from stealing scroll gestures from the list.
        binding.filtersList.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            // The list handles the event itself and the listener returns true, so the event is
            // reported as consumed.
            v.onTouchEvent(event)
            true
        }
    }
}
