/*
 * Shows a WebViewFragment inside a full-height, rounded bottom sheet that opens expanded.
 * newInstance packs course and item details into the arguments, and onViewCreated hands that same
 * bundle to the embedded WebViewFragment so the child reads the keys directly. The dialog window
 * is transparent and resizes for the soft keyboard, and onStart adjusts the sheet container once
 * the dialog exists.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import app.databinding.BottomsheetWebviewBinding
import resources.DrawableRes
import app.resources.MaterialIdRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class WebViewBottomSheet : BottomSheetDialogFragment() {

    private lateinit var binding: BottomsheetWebviewBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        // The transparent window background lets the rounded drawable set in onStart show its
        // corners; ADJUST_RESIZE shrinks the window when the keyboard opens.
        return BottomSheetDialog(requireContext(), theme).apply {
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BottomsheetWebviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Runs in onStart because the sheet container exists only once the dialog is showing; if the
     * container is not found, nothing is changed.
     */
    override fun onStart() {
        super.onStart()
        val bottomSheet = (dialog as BottomSheetDialog).findViewById<View>(MaterialIdRes.design_bottom_sheet)
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(it)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // skipCollapsed makes a downward drag hide the sheet instead of stopping at a
            // collapsed height.
            behavior.skipCollapsed = true
            it.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.background = ContextCompat.getDrawable(requireContext(), DrawableRes.bg_bottom_sheet)
            // Clipping to the outline trims the content to the drawable's shape.
            it.clipToOutline = true

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fragment = WebViewFragment()
        // Hands this sheet's own arguments to the child, so it sees the keys newInstance set.
        fragment.arguments = arguments
        // Each call commits a new WebViewFragment through replace, so a recreated view swaps in a
        // fresh instance.
        childFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, fragment)
            .commit()
    }

    companion object {

        fun newInstance(
            url: String?,
            courseId: String,
            itemId: String,
            courseName: String?,
            itemTitle: String?,
            moduleName: String?
        ): WebViewBottomSheet {
            // The bundle holds the course and item IDs, names and titles, with SHOW_PULL_HANDLE
            // always true; null names or titles are stored as null.
            val fragment = WebViewBottomSheet()
            val bundle = Bundle()
            bundle.putString("COURSE_ID", courseId)
            bundle.putString("ITEM_ID", itemId)
            bundle.putString("COURSE_NAME", courseName)
            bundle.putString("ITEM_TITLE", itemTitle)
            bundle.putString("MODULE_NAME", moduleName)
            bundle.putBoolean("SHOW_PULL_HANDLE", true)
            fragment.arguments = bundle
            return fragment
        }
    }
}
