/*
 * Lists the promo codes that apply to an order and lets the user type one to apply. newInstance
 * puts the PromoCodeModel and the total payable amount into the arguments. onViewCreated reads
 * them back, moves the best code to the front and gives the list to PromoCodeAdapter, or shows the
 * empty layout instead. Apply forwards the typed code to the hosting OrderDetailsActivity or to
 * the payment details fragment of BillingDetailsActivity. The public showErrorState and
 * resetToInputState switch the input between its error look and its normal look, and Clear calls
 * the latter.
 */
package com.galridex.reader.fragments

import app.adapters.PromoCodeAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.models.ApplicablePromoCodesItem
import com.galridex.reader.models.PromoCodeModel
import com.galridex.reader.utility.SessionUtility
import databinding.FragmentPromoCodesBinding
import resources.ColorRes
import resources.LayoutRes
import resources.StringRes
import resources.StyleRes

class PromoCodeBottomSheetFragment : BottomSheetDialogFragment() {
    companion object {
        fun newInstance(response: PromoCodeModel?, totalPayableAmount: Double): PromoCodeBottomSheetFragment =
            PromoCodeBottomSheetFragment().also {
                val args = Bundle().also { args ->
                    args.putParcelable("RESPONSE_PROMO_CODE", response)
                    args.putDouble("TOTAL_PAYABLE_AMOUNT", totalPayableAmount)
                }
                it.arguments = args
            }
    }

    private val tag: String = "PromoCodeBottomSheetFragment"

    lateinit var binding: FragmentPromoCodesBinding
    private lateinit var mSessionUtility: SessionUtility

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the custom bottom sheet theme; setStyle has to run before the dialog is created
        // to take effect.
        setStyle(STYLE_NORMAL, StyleRes.CustomBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, LayoutRes.fragment_promo_codes, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setLocalizedTexts()
        mSessionUtility = SessionUtility.getInstance(requireActivity())
        val response = arguments?.getParcelable<PromoCodeModel>("RESPONSE_PROMO_CODE")

        var currencySymbol = mSessionUtility.getCurrencySymbol()
        if (currencySymbol.isEmpty()) {  // fall back to the default currency symbol
            currencySymbol = resources.getString(StringRes.currency_symbol)
        }

        // True only when the response exists and holds at least one applicable code, which is why
        // the !! operators below cannot meet null.
        if (!response?.applicablePromoCodes.isNullOrEmpty()) {

            binding.offersLayout.visibility = View.VISIBLE
            binding.noOffersLayout.visibility = View.GONE

            val list = response!!.applicablePromoCodes!! as ArrayList<ApplicablePromoCodesItem>
            // Move the best promo code to the top of the list
            val best = list.indexOfFirst { applicablePromoCodeItem -> applicablePromoCodeItem.code.contains(response.bestPromoCode) }
            // best is the first index whose code contains bestPromoCode as a substring, or -1 if
            // none does. For example, a match at index 2 of [A, B, C] moves C to give [C, A, B]. A
            // match at 0, or no match, leaves the order unchanged.
            if (best > 0) {
                val item = list[best]
                list.removeAt(best)
                list.add(0, item)
            }
            // The adapter gets the currency symbol, the best code and the total payable amount
            // read back from the arguments, along with the reordered list.
            binding.offersRecyclerView.adapter =
                PromoCodeAdapter(requireActivity(), currencySymbol, response.bestPromoCode, arguments?.getDouble("TOTAL_PAYABLE_AMOUNT")!!, list)
        } else {
            binding.offersLayout.visibility = View.GONE
            binding.noOffersLayout.visibility = View.VISIBLE

        }
        // Clear restores the normal, empty input after an error.
        binding.clearButton.setOnClickListener {
            resetToInputState()
        }
        binding.applyButton.setOnClickListener {
            // An empty field does nothing; any typed text is sent as is, without trimming.
            if (!binding.promoCodeInput.text.isNullOrEmpty()) {
                // For an OrderDetailsActivity host, the activity applies the code itself.
                // Otherwise the activity is cast to BillingDetailsActivity, and the code goes to
                // its payment details fragment only if that fragment is returned.
                if (activity is OrderDetailsActivity) {
                    val orderDetailsActivity = activity as OrderDetailsActivity
                    orderDetailsActivity.applyPromoCode(binding.promoCodeInput.text.toString())
                } else {
                    val billingDetailsActivity = activity as BillingDetailsActivity
                    billingDetailsActivity.getPaymentDetailsFragment()
                        ?.applyPromoCode(binding.promoCodeInput.text.toString())
                }
            }
        }
    }

    /**
     * Sets the button, title, hint and message texts through ApplicationLevel.getLocalizedString,
     * passing each call a string resource and a matching key name.
     */
    private fun setLocalizedTexts() {
        val applicationLevel = ApplicationLevel.getInstance()
        binding.applyButton.text = applicationLevel.getLocalizedString(
            StringRes.apply, "apply"
        )
        binding.availableOffersTitle.text = applicationLevel.getLocalizedString(
            StringRes.available_offers, "available_offers"
        )
        binding.promoCodeInput.hint = applicationLevel.getLocalizedString(
            StringRes.enter_promo_code, "enter_promo_code"
        )
        binding.noPromoCodesText.text = applicationLevel.getLocalizedString(
            StringRes.oops_nno_promo_codes_available, "oops_nno_promo_codes_available"
        )
        binding.invalidText.text = applicationLevel.getLocalizedString(
            StringRes.invalid_promo_code_try_again, "invalid_promo_code_try_again"
        )
    }

    /**
     * Normal input look: hides the invalid message and Clear, shows Apply, uses the primary stroke
     * colour and empties the field.
     */
    fun resetToInputState() {
        binding.invalidText.visibility = View.GONE
        binding.clearButton.visibility = View.GONE
        binding.applyButton.visibility = View.VISIBLE
        binding.inputLayout.strokeColor = ContextCompat.getColor(
            requireContext(),
            ColorRes.colorPrimary
        )
        binding.promoCodeInput.setText("")
    }

    /**
     * The reverse of resetToInputState, except that the typed text is kept in the field.
     */
    fun showErrorState() {
        binding.invalidText.visibility = View.VISIBLE
        binding.clearButton.visibility = View.VISIBLE
        binding.applyButton.visibility = View.GONE
        binding.inputLayout.strokeColor = ContextCompat.getColor(
            requireContext(),
            ColorRes.colorError40
        )
    }
}
