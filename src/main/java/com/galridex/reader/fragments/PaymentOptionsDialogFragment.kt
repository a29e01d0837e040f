/*
 * Presents a bottom sheet comparing a direct-gateway price with a Google Play billing price and
 * reports which one the user picks. newInstance packs the amounts and labels into arguments and
 * keeps the callback in a field. onViewCreated then creates a NotesFlagsViewModel, binds it to the
 * layout, fills the texts and observes three view-model flags. The visible flag switches which
 * option is highlighted and what the hint says, finished passes the choice to the callback, and
 * cancelled or a dialog cancel finishes an OrderDetailsActivity host.
 */
package com.galridex.reader.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.catalog.NotesFlagsViewModel
import app.databinding.PaymentOptionBindingBase
import app.resources.MaterialIdRes
import res.ColorRes
import res.DrawableRes
import res.StringRes
import res.StyleRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CommonUtility
import payment.PaymentCallback

class PaymentOptionsDialogFragment : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(
            totalPayableAmount: Double,
            totalPayableMarketAmount: Double,
            paymentGateway: String,
            currencySymbol: String,
            digitalCoin: String,
            callback: PaymentCallback?
        ): PaymentOptionsDialogFragment {
            val fragment = PaymentOptionsDialogFragment()
            val args = Bundle().apply {
                putDouble("TOTAL_PAYABLE_AMOUNT", totalPayableAmount)
                putDouble("TOTAL_PAYABLE_GOOGLE_BILLING_AMOUNT", totalPayableMarketAmount)
                putString("PAYMENT_GATEWAY", paymentGateway)
                putString("CURRENCY_SYMBOL", currencySymbol)
                putString("DIGITAL_COIN", digitalCoin)
            }
            fragment.arguments = args
            // The callback is held only in this field, not in the arguments, so a fragment
            // recreated by the system has none and the finished observer's null-checked call does
            // nothing.
            fragment.callback = callback
            return fragment
        }
    }

    private var callback: PaymentCallback? = null
    /**
     * After bindTexts runs this holds the saving, the Play price minus the direct price, not a
     * payable amount.
     */
    private var totalPayableAmount: Double = 0.0
    private var totalPayableGoogleBillingAmount: Double = 0.0
    private lateinit var binding: PaymentOptionBindingBase

    private lateinit var viewModel: NotesFlagsViewModel

    private fun bindTexts() {
        val applicationLevel = ApplicationLevel.getInstance()
        val currencySymbol = arguments?.getString("CURRENCY_SYMBOL")
        val payableAmount = arguments?.getDouble("TOTAL_PAYABLE_AMOUNT")
        totalPayableGoogleBillingAmount = arguments?.getDouble("TOTAL_PAYABLE_GOOGLE_BILLING_AMOUNT") ?: 0.0
        // Difference between the Google Play price and the direct price
        totalPayableAmount = totalPayableGoogleBillingAmount - (payableAmount ?: 0.0)
        // Example: Play price 500 and direct price 400 give a saving of 100, shown as the currency
        // symbol followed by the rounded, formatted 100.
        val saveAmount = "$currencySymbol${CommonUtility.formatNumber(AppUtils.roundOff(totalPayableAmount))}"
        binding.saveAmountText.text = applicationLevel.getFormattedLocalizedString(
            StringRes.save_amount,
            "save_amount",
            saveAmount
        )
        binding.descriptionText.text = applicationLevel.getFormattedLocalizedString(
            StringRes.pay_directly_via, "pay_directly", arguments?.getString("PAYMENT_GATEWAY")
        )
        // discountText shows the direct price and badgeText the Play price, each with the currency
        // symbol passed as a separate format argument.
        binding.discountText.text = applicationLevel.getFormattedLocalizedString(
            StringRes.payable_amount, "payable_amount", currencySymbol, "${CommonUtility.formatNumber(AppUtils.roundOff(payableAmount ?: 0.0))}"
        )
        binding.badgeText.text = applicationLevel.getFormattedLocalizedString(
            StringRes.payable_amount, "payable_amount", currencySymbol, "${CommonUtility.formatNumber(AppUtils.roundOff(totalPayableGoogleBillingAmount))}"
        )
        binding.priceText.text = applicationLevel.getLocalizedString(StringRes.pay_via_google_play, "google_billing_pay")
        binding.labelText.text = applicationLevel.getFormattedLocalizedString(
            StringRes.default_payment_msg1, "promocode_applicable", arguments?.getString("DIGITAL_COIN")
        )
        binding.detailText.text = applicationLevel.getLocalizedString(StringRes.play_with_supported_method, "supported_method")
        binding.titleText.text = applicationLevel.getLocalizedString(StringRes.billing_payment_msg1, "earn_play_points")
        binding.subtitleText.text = applicationLevel.getLocalizedString(StringRes.play_with_supported_method, "supported_method")
        binding.submitButton.text = applicationLevel.getLocalizedString(StringRes.proceed_to_payment, "proceed_to_payment")
    }

    private fun finishActivity() {
        // Only an OrderDetailsActivity host is finished, and any other host stays open when the
        // sheet goes away.
        if (activity is OrderDetailsActivity) {
            activity?.finish()
        }
    }

    private fun setupObservers() {
        // Cancelling the dialog, for example with back press, finishes the host just as the
        // cancelled flag does below.
        dialog?.setOnCancelListener { finishActivity() }
        viewModel.cancelled.observe(viewLifecycleOwner, { value ->
            if (value) {
                dialog?.dismiss()
                finishActivity()
            }
        })
        viewModel.visible.observe(viewLifecycleOwner, { value ->
            if (value) {
                binding.radioFirst.isChecked = true
                binding.optionsLayout.background = ContextCompat.getDrawable(requireContext(), DrawableRes.bg_rounded_corner_blue)
                binding.radioSecond.isChecked = false
                binding.cardLayout.background = ContextCompat.getDrawable(requireContext(), DrawableRes.bg_rounded_corner_grey)
                binding.hintText.text = resources.getString(StringRes.no_additional_saving)
                binding.hintText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral50))
                binding.hintText.background = ContextCompat.getDrawable(requireContext(), ColorRes.colorNeutral95)
            } else {
                binding.radioFirst.isChecked = false
                binding.optionsLayout.background = ContextCompat.getDrawable(requireContext(), DrawableRes.bg_rounded_corner_grey)
                binding.radioSecond.isChecked = true
                binding.cardLayout.background = ContextCompat.getDrawable(requireContext(), DrawableRes.bg_rounded_corner_blue)
                // Saving as a share of the Play price: 100 / 500 * 100 gives 20%.
                val percentage = "${CommonUtility.formatNumber(AppUtils.roundOff((totalPayableAmount/totalPayableGoogleBillingAmount) * 100))}%"
                binding.hintText.text = AnalyticsTracker.getApplicationLevel().getFormattedLocalizedString(StringRes.save_percentage,"save_percentage",percentage)
                binding.hintText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorCheckGreen))
                binding.hintText.background = ContextCompat.getDrawable(requireContext(), ColorRes.colorCheckGreen50)
            }
        })
        viewModel.finished.observe(viewLifecycleOwner, { value ->
            if (value) {
                // The callback receives the current visible value, so true reports the first
                // option and false the second.
                callback?.onPaymentOptionSelected(viewModel.visible.value!!)
                dialog?.dismiss()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, StyleRes.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog = super.onCreateDialog(savedInstanceState)
        // The peek height is set in the show listener, after the views have been laid out, so the
        // collapsed sheet shows exactly the footer's measured height.
        dialog.setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog
            val bottomSheetInternal = bottomSheetDialog.findViewById<FrameLayout>(
                MaterialIdRes.design_bottom_sheet
            )
            // design_bottom_sheet is the Material container that holds the content view, and its
            // behaviour controls the peek height.
            BottomSheetBehavior.from(bottomSheetInternal!!).also {
                it.peekHeight = binding.footerLayout.height
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PaymentOptionBindingBase.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so it is not shared with the activity or with
        // other fragments.
        viewModel = ViewModelProvider(this).get(NotesFlagsViewModel::class.java)
        binding.setViewModel(viewModel)
        // bindTexts fills in the amounts that the visible observer divides, so it runs before
        // setupObservers.
        bindTexts()
        setupObservers()
    }
}
