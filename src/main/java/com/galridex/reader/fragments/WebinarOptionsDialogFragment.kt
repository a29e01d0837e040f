/*
 * Bottom sheet of three playback actions for LargeScaleWebinarActivity. newInstance stores three
 * visibility flags in the arguments, onCreate reads them back, and onCreateView uses them to show
 * or hide the buttons. Each button then calls a stream method on the host activity and dismisses
 * the sheet. After layout, the sheet is forced fully expanded. The fragment must be attached to
 * LargeScaleWebinarActivity, since the host is cast to that type.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.databinding.PlayerSettingsBinding
import app.resources.MaterialIdRes
import app.resources.StyleRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.reader.activity.LargeScaleWebinarActivity
import com.galridex.reader.utility.BundleKeys

class WebinarOptionsDialogFragment : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(
            showFirstOption: Boolean,
            showSecondOption: Boolean,
            showThirdOption: Boolean = true,
        ): WebinarOptionsDialogFragment {
            val fragment = WebinarOptionsDialogFragment()
            val args = Bundle().apply {
                putBoolean(
                    BundleKeys.firstOptionKey(),
                    showFirstOption
                )
                putBoolean(
                    BundleKeys.secondOptionKey(),
                    showSecondOption
                )
                putBoolean(
                    BundleKeys.thirdOptionKey(),
                    showThirdOption
                )
            }
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var binding: PlayerSettingsBinding

    // configs
    private var showFirstOption: Boolean = true
    /**
     * These defaults of true apply only when arguments is null; once arguments exist, getBoolean
     * returns false for any missing key.
     */
    private var showSecondOption: Boolean = true
    private var showThirdOption: Boolean = true


    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the style applies to the dialog that is built later.
        setStyle(STYLE_NORMAL, StyleRes.BottomSheetDialog)
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            showFirstOption = args.getBoolean(BundleKeys.firstOptionKey())
            showSecondOption = args.getBoolean(BundleKeys.secondOptionKey())
            showThirdOption = args.getBoolean(BundleKeys.thirdOptionKey())
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PlayerSettingsBinding.inflate(inflater, container, false)
        // The flags were already read in onCreate, and the host activity is attached, so the
        // buttons can be configured before the view is returned.
        setupOptionButtons()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Expansion waits for a layout pass so the dialog's sheet container exists; the listener
        // stays registered and runs again on every later layout.
        view.viewTreeObserver.addOnGlobalLayoutListener { expandBottomSheet() }
    }

    /**
     * Set up click listeners and show/hide option buttons.
     */
    private fun setupOptionButtons() {

        if (showFirstOption) {
            binding.captionsLabel.visibility = View.VISIBLE
        } else {
            binding.captionsLabel.visibility = View.GONE
        }

        val parentActivity = activity as LargeScaleWebinarActivity

        // The quality button also needs the host to report an active live stream, so a true flag
        // alone does not show it.
        if (showSecondOption && parentActivity.isLiveStreamActive()) {
            binding.quality.visibility = View.VISIBLE
        } else {
            binding.quality.visibility = View.GONE
        }
        if (showThirdOption) {
            binding.speed.visibility = View.VISIBLE
        } else {
            binding.speed.visibility = View.GONE
        }
        // Each tap calls the host first and then dismisses the sheet: speed resumes the stream,
        // quality pauses it and the captions label stops it.
        binding.speed.setOnClickListener { handleFirstOption(parentActivity, this, it) }
        binding.quality.setOnClickListener { handleSecondOption(parentActivity, this, it) }
        binding.captionsLabel.setOnClickListener { handleThirdOption(parentActivity, this, it) }

    }

    /**
     * First option's click behavior.
     */
    private fun handleFirstOption(
        parentActivity: LargeScaleWebinarActivity,
        parentDialogFragment: WebinarOptionsDialogFragment,
        v: View
    ) {
        parentActivity.resumeLiveStream()
        parentDialogFragment.dismiss()
    }

    /**
     * Second option's click behavior.
     */
    private fun handleSecondOption(
        parentActivity: LargeScaleWebinarActivity,
        parentDialogFragment: WebinarOptionsDialogFragment,
        v: View
    ) {
        parentActivity.pauseLiveStream()
        parentDialogFragment.dismiss()
    }

    /**
     * Third option's click behavior.
     */
    private fun handleThirdOption(
        parentActivity: LargeScaleWebinarActivity,
        parentDialogFragment: WebinarOptionsDialogFragment,
        v: View
    ) {
        parentActivity.stopLiveStream()
        parentDialogFragment.dismiss()
    }

    /**
     * Expands the BottomSheetDialog to full height.
     */
    private fun expandBottomSheet() {
        val dialog = dialog as BottomSheetDialog
        // design_bottom_sheet is the container the Material dialog creates around the content; the
        // !! below relies on it being present once layout has run.
        val bottomSheet = dialog.findViewById<FrameLayout>(MaterialIdRes.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from(bottomSheet!!)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.peekHeight = 0 // Ensure it expands fully
    }
}
