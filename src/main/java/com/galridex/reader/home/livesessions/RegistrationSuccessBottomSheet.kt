/*
 * Shows a bottom sheet that either confirms a registration or points to a recording, from an order
 * id and two labels that newInstance stores in the fragment arguments. onCreate reads those
 * arguments back, onCreateView inflates the binding, and onViewCreated fills the texts and wires
 * the buttons. The peek height is set only once the dialog is shown. Tapping the main button
 * reports its label to the registered listener and then closes the sheet.
 */
package com.galridex.reader.home.livesessions

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.databinding.LiveSessionBottomSheetBinding
import resources.StringRes
import resources.StyleRes

class RegistrationSuccessBottomSheet : BottomSheetDialogFragment() {
    private var buttonLabel: String? = null
    private var supportingLabel: String? = null
    private var orderId : String? = null
    private var listener: OnSubmitListener? = null
    companion object {
        /**
         * Values travel in the arguments Bundle so they survive the fragment being recreated; the
         * keys must match those read in onCreate.
         */
        fun newInstance(orderId : String, buttonLabel: String, supportingLabel: String): RegistrationSuccessBottomSheet {
            val fragment = RegistrationSuccessBottomSheet()
            val bundle = Bundle().apply {
                putString("ORDER_ID", orderId)
                putString("button_label", buttonLabel)
                putString("supporting_label", supportingLabel)

            }
            fragment.arguments = bundle
            return fragment
        }
    }

    fun setOnSubmitListener(listener: OnSubmitListener?) {
        // A null listener leaves any earlier listener in place rather than clearing it.
        listener?.let { this.listener = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            buttonLabel = it.getString("button_label")
            supportingLabel = it.getString("supporting_label")
            orderId = it.getString("ORDER_ID")


        }
        // The style has to be set before onCreateDialog runs, which happens after onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, StyleRes.BottomSheetDialog)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // The sheet container and the top container's measured height exist only once the dialog
        // is shown, so the peek height set here makes the sheet first open to exactly the top
        // container.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheet = (dialogInterface as BottomSheetDialog).findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)

            behavior.peekHeight = binding.topContainer.height
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = LiveSessionBottomSheetBinding.inflate(inflater, container, false)
        return binding.root


    }
    private lateinit var binding: LiveSessionBottomSheetBinding
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set texts based on the button label
        binding.orderIdText.text = orderId
        binding.registerButton.text = buttonLabel
        // The recording case is chosen by comparing the label with the localized string, so
        // callers must pass exactly that string; any other label gets the registration texts.
        if (buttonLabel == getString(StringRes.watch_recording)){
            binding.titleText.text = getString(StringRes.access_the_recording_from_your_account)
            binding.subText.text = ""
            binding.supportingLabel.text = ""
        }else{
            binding.titleText.text = getString(StringRes.registration_successful)
            binding.subText.text = getString(StringRes.check_updates_about_this_webinar_directly_in_your_inbox)
            binding.supportingLabel.text = supportingLabel
        }

        binding.closeDialogIcon.setOnClickListener {
            dismiss()
        }

        binding.registerButton.setOnClickListener {
            listener?.onSubmit(binding.registerButton.text.toString())
            // Unlike the close icon, this dismissal still goes through if the host's state has
            // already been saved.
            dismissAllowingStateLoss()
        }

    }



    interface OnSubmitListener {
        fun onSubmit(buttonLabel: String)
    }
}
