/*
 * Shows a bottom sheet where the user enters a credit code and redeems it. The apply button
 * rejects an empty code, puts a spinner on the button, disables it and calls
 * CategoryRepository.redeemCoupon. A true "response" leads to loadBalance, which reads the new
 * balance, hands it to the RedeemListener and closes the sheet. Each failure message goes through
 * showToast, which re-enables the button and restores its label before the toast appears.
 */
package com.galridex.reader.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import app.databinding.RedeemCouponBinding
import app.resources.StringRes
import app.resources.StyleRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.CategoryRepository
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import org.json.JSONObject

  /**
   * Callers register the balance receiver with setListener after newInstance. Without one, a
   * successful redeem still shows the success toast and dismisses the sheet.
   */
  class RedeemCouponFragment : BottomSheetDialogFragment() {

    interface RedeemListener {
        /**
         * Receives the balance read from the first record that the balance fetch returns after a
         * successful redeem.
         */
        fun onBalanceUpdated(newBalance: Long)
    }

    /**
     * Only loadBalance's success callback reads this.
     */
    private var listener: RedeemListener? = null
    private lateinit var binding: RedeemCouponBinding

    companion object {

        @JvmStatic
        fun newInstance(
        ): RedeemCouponFragment {
            return RedeemCouponFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * A null argument is ignored, so this method cannot clear a listener that was set before.
     */
    fun setListener(listener: RedeemListener?) {
        if (listener != null) {
            this.listener = listener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, StyleRes.CustomBottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)

        // The show listener runs once the dialog is shown and its content has been laid out. At
        // that point binding.container.height is measured, and the collapsed sheet gets the
        // container's height.
        dialog.setOnShowListener { di: DialogInterface ->
            val d = di as BottomSheetDialog
            val sheet =
                d.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout

            val behavior = BottomSheetBehavior.from(sheet)
            behavior.setPeekHeight(binding.container.height)
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // onCreateDialog's show listener reads this binding later, when the dialog is shown.
        binding = RedeemCouponBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvTitle.text =
            ApplicationLevel.getInstance().getSpString(
                StringRes.redeem_credit_code, "redeem_credit_code"
            )

        binding.etCreditCode.hint =
            ApplicationLevel.getInstance().getSpString(
                StringRes.enter_credit_code, "enter_credit_code"
            )

        binding.btnApply.text =
            ApplicationLevel.getInstance().getSpString(
                StringRes.apply, "apply"
            )

        binding.btnApply.setOnClickListener { v: View ->


            val code = binding.etCreditCode.text.toString()

            // Only an empty string is rejected. The code is sent exactly as typed, spaces
            // included.
            if (code.isEmpty()) {
                Toast.makeText(
                    activity,
                    ApplicationLevel.getInstance().getSpString(
                        StringRes.enter_credit_code, "enter_credit_code"
                    ),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            // Registers the button with the progress-button library against this fragment before
            // showProgress is used on it.
            this@RedeemCouponFragment.bindProgressButton(binding.btnApply)

            binding.btnApply.isPressed = true

            binding.btnApply.showProgress {
                progressColor = -1
                gravity = 2
            }

            // Disabled so the code cannot be submitted again while the request is running.
            // showToast enables it again.
            binding.btnApply.isEnabled = false

            CategoryRepository.redeemCoupon(
                code,
                object : CategoryRepository.ResponseCallback {

                    override fun onSuccess(response: String) {

                        // JSONObject throws JSONException if the response text is not a JSON
                        // object.
                        val obj = JSONObject(response)

                        // A true "response" moves on to loadBalance without the isAdded check,
                        // which guards only the message branches. Example:
                        // {"response":false,"error":"Expired"} shows "Expired", and
                        // {"response":false} shows the generic message.
                        if (obj.optBoolean("response", false)) {
                            loadBalance()
                        } else if (!isAdded || view == null) {
                            return
                        } else if (obj.has("error")) {
                            showToast(obj.getString("error"))
                        } else {
                            showToast(getString(StringRes.somethingwentwrong))
                        }
                    }

                    // Failures that arrive while the fragment is detached or has no view are
                    // dropped, so the button state is left untouched.
                    override fun onError(error: ErrorDetails?) {
                        if (!isAdded || view == null) return
                        showToast(getString(StringRes.somethingwentwrong))
                    }
                }
            )
        }
    }

    /**
     * Asks for one balance record (limit 1, skip 0) and treats the first entry of "data" as the
     * current balance.
     */
    private fun loadBalance() {

        val credits = HashMap<String, String>()
        credits["limit"] = "1"
        credits["skip"] = "0"

        CategoryRepository.fetchCreditBalance(
            credits,
            object : CategoryRepository.BalanceCallback {

                override fun onSuccess(r: String) {

                    // getJSONArray and getJSONObject(0) throw JSONException when "data" is missing
                    // or empty.
                    val data = JSONObject(r)
                        .getJSONArray("data")
                        .getJSONObject(0)

                    // A record without "balance" gives 0.
                    val balance = data.optLong("balance", 0)

                    showToast(
                        ApplicationLevel.getInstance().getSpString(
                            StringRes.redeem_coupon_success_msg,
                            "redeem_coupon_success_msg"
                        )
                    )

                    listener?.onBalanceUpdated(balance)

                    // dismissAllowingStateLoss does not throw when the fragment state has already
                    // been saved, which can happen because this runs in an asynchronous callback.
                    dismissAllowingStateLoss()
                }

                override fun onError(error: ErrorDetails?) {
                    if (!isAdded || view == null) return
                    showToast(getString(StringRes.somethingwentwrong))
                }
            }
        )
    }

    /**
     * Restores the apply button to its enabled, labelled state before showing msg, so every
     * message path leaves the button usable.
     */
    private fun showToast(msg: String) {
        binding.btnApply.isEnabled = true
        binding.btnApply.hideProgress(
            ApplicationLevel.getInstance().getSpString(
                StringRes.apply, "apply"
            )
        )
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
}
