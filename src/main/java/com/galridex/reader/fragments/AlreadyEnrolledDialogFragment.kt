/*
 * Shows a bottom sheet, which the user cannot dismiss by cancelling, telling them they are already
 * enrolled; the wording depends on the optional arguments from newInstance. onViewCreated wires
 * both buttons, then shows the VALID_TILL date, else a figure from TIME_REMAINING, else a plain
 * message. Close finishes the host activity, and Continue hands checkout back to an
 * OrderDetailsActivity host.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.databinding.ConfirmDialogBinding
import res.LayoutRes
import res.StringRes
import res.StyleRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.LoaderUtility

class AlreadyEnrolledDialogFragment: BottomSheetDialogFragment() {

    lateinit var binding: ConfirmDialogBinding

    companion object {
        /**
         * Null values are left out of the bundle, so onViewCreated reads them as zero and moves on
         * to the next message.
         */
        fun newInstance(validTill: Long?, timeRemaining:Long?): AlreadyEnrolledDialogFragment {
            val fragment = AlreadyEnrolledDialogFragment()
            val args = Bundle().apply {
                if (validTill != null) {
                    putLong("VALID_TILL", validTill)
                }
                if (timeRemaining != null) {
                    putLong("TIME_REMAINING", timeRemaining)
                }
            }
            fragment.arguments = args
            return fragment
        }
    }

    private fun onCloseClick(view: View) {
        AnalyticsTracker.onAlreadyEnrolledClosed()
        dismiss()
        // Finishing the activity after dismissing means closing this sheet also leaves the screen
        // underneath it.
        requireActivity().finish()
    }

    private fun onContinueClick(view: View) {
        dismiss()
        // The casts below throw ClassCastException if the host is not an OrderDetailsActivity.
        LoaderUtility.showLoader(requireActivity())
        (requireActivity() as OrderDetailsActivity).logPaymentEvent()
        (requireActivity() as OrderDetailsActivity).setAwaitingLoginValidation(false)
        (requireActivity() as OrderDetailsActivity).advanceCheckout()
    }

    private fun setupViews() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, StyleRes.CustomBottomSheetDialog);
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, LayoutRes.fragment_already_enrolled,container,false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()

        // With cancelling disabled, back press and outside taps do nothing, so the two buttons are
        // the only way out.
        isCancelable = false
        binding.cancelButton.setOnClickListener { onCloseClick(it) }
        binding.continueButton.setOnClickListener { onContinueClick(it)  }

        // Bundle.getLong returns 0 for a missing key, so the elvis default matters only when
        // arguments are null.
        val validTill:Long = arguments?.getLong("VALID_TILL") ?: 0
        if (validTill > 0) {
            binding.descriptionText.text = getString(StringRes.already_enrolled_alert_1,  AppUtils.formatDate(validTill))
            return
        }

        val timeRemaining:Long = arguments?.getLong("TIME_REMAINING") ?: 0
        if (timeRemaining > 0) {
            // Integer division: 7200 gives 2, and anything below 3600 gives 0.
            val min = timeRemaining/3600
            binding.descriptionText.text = getString(StringRes.already_enrolled_alert_2,  min)
            return
        }

        binding.descriptionText.text = getString(StringRes.already_enrolled_alert)

    }
}
