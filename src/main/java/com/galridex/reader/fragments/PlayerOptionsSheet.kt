/*
 * Shows a bottom sheet of up to three live-stream actions for ExoPlayerActivity: stop, resume, and
 * a row that pauses the stream. The flags newInstance packs into the arguments decide which rows
 * are visible, except the resume row, which follows the activity's isLiveStreamActive. Each tap
 * calls the matching activity method and then dismisses the sheet, and a global layout listener
 * keeps the sheet fully expanded.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.databinding.PlayerOptionsBinding
import resources.StyleRes
import app.resources.MaterialIdRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.reader.activity.ExoPlayerActivity
import com.galridex.reader.utility.BundleKeys

class PlayerOptionsSheet : BottomSheetDialogFragment() {
    lateinit var binding: PlayerOptionsBinding
    /**
     * These stay true only when there is no argument bundle; with a bundle, a missing key reads as
     * false.
     */
    private var showOptionOne: Boolean = true
    private var showOptionTwo: Boolean = true
    private var showOptionThree: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate so the dialog is built with the bottom-sheet
        // theme.
        setStyle(STYLE_NORMAL, StyleRes.BottomSheetDialog)
        super.onCreate(savedInstanceState)
        arguments?.let {
            showOptionOne = it.getBoolean(BundleKeys.showOptionOneKey())
            showOptionTwo = it.getBoolean(BundleKeys.showOptionTwoKey())
            showOptionThree = it.getBoolean(BundleKeys.showOptionThreeKey())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PlayerOptionsBinding.inflate(inflater, container, false)
        setupOptions()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This listener runs on every layout pass and is never removed, so the sheet is expanded
        // again whenever the layout changes.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            expandBottomSheet()
        }
    }

    private fun setupOptions() {
        if (showOptionOne) {
            binding.llSettingsDownload.visibility = View.VISIBLE
        } else {
            binding.llSettingsDownload.visibility = View.GONE
        }
        // Throws ClassCastException unless the host is ExoPlayerActivity; the click lambdas below
        // keep this reference.
        val activity = activity as ExoPlayerActivity
        // Resume visibility follows the live-stream state at the moment the view is built, not
        // showOptionTwo.
        if (activity.isLiveStreamActive()) {
            binding.llResumeStreaming.visibility = View.VISIBLE
        } else {
            binding.llResumeStreaming.visibility = View.GONE
        }
        if (showOptionThree) {
            binding.llStopStreaming.visibility = View.VISIBLE
        } else {
            binding.llStopStreaming.visibility = View.GONE
        }
        // Wiring: llStopStreaming stops the stream, llResumeStreaming resumes it and
        // llSettingsDownload pauses it; every handler dismisses the sheet afterwards.
        binding.llStopStreaming.setOnClickListener { onOptionOneClicked(activity, it) }
        binding.llResumeStreaming.setOnClickListener { onOptionTwoClicked(activity, it) }
        binding.llSettingsDownload.setOnClickListener { onOptionThreeClicked(activity, it) }
    }

    private fun onOptionOneClicked(activity: ExoPlayerActivity, v: View) {
        activity.stopLiveStream()
        dismiss()
    }

    private fun onOptionTwoClicked(activity: ExoPlayerActivity, v: View) {
        activity.resumeLiveStream()
        dismiss()
    }

    private fun onOptionThreeClicked(activity: ExoPlayerActivity, v: View) {
        activity.pauseLiveStream()
        dismiss()
    }

    /**
     * Forces the sheet fully open, and a peek height of 0 leaves no partly visible collapsed
     * position. Throws if the dialog or its design_bottom_sheet container is missing.
     */
    private fun expandBottomSheet() {
        val dialog = dialog as BottomSheetDialog?
        val bottomSheet = dialog!!.findViewById<FrameLayout>(MaterialIdRes.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.peekHeight = 0
    }

    companion object {

        /**
         * showOptionThree defaults to true, so callers can leave it out.
         */
        fun newInstance(showOptionOne: Boolean, showOptionTwo: Boolean, showOptionThree: Boolean = true): PlayerOptionsSheet {
            val fragment = PlayerOptionsSheet()
            val args = Bundle()
            args.putBoolean(BundleKeys.showOptionOneKey(), showOptionOne)
            args.putBoolean(BundleKeys.showOptionTwoKey(), showOptionTwo)
            args.putBoolean(BundleKeys.showOptionThreeKey(), showOptionThree)
            fragment.arguments = args
            return fragment
        }
    }
}
