/*
 * Shows the checkout summary inside BillingDetailsActivity: the payable amount with the activity's
 * currency symbol, a coupon area shown only when the activity supports promo codes, and the
 * applied code. applyPromoCode works before or after the view exists, because the code is kept in
 * a field and applied again when the view is created.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.databinding.CheckoutSummaryBinding
import com.galridex.reader.R
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.CommonUtility

/**
 * The payment step of BillingDetailsActivity: the order's payable total and the promo code that
 * the promo sheet or the coupon list applied.
 */
class PaymentDetailsFragment : Fragment() {
    private var binding: CheckoutSummaryBinding? = null
    private var promoCode: String? = null

    companion object {
        @JvmStatic
        fun newInstance() = PaymentDetailsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: CheckoutSummaryBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_payment_details, container, false)
        binding = view
        // The cast throws ClassCastException if any other activity hosts this fragment.
        val activity = requireActivity() as BillingDetailsActivity
        view.payableAmount.text = AppUtils.getCurrencySymbol(activity.currencyCode) + CommonUtility.formatAmount(activity.getTotalAmount())
        view.rlCoupons.visibility = if (activity.isPromoCodeSupported()) View.VISIBLE else View.GONE
        view.ibBack.setOnClickListener { activity.onBackPressed() }
        applyPromoCode(promoCode ?: activity.getCouponCode())
        return view.root
    }

    /**
     * Before the view exists, only the field is set and onCreateView shows the code later. A null
     * or empty code hides the applied-coupon row.
     */
    fun applyPromoCode(code: String?) {
        promoCode = code
        val view = binding ?: return
        view.llAppliedCoupon.visibility = if (code.isNullOrEmpty()) View.GONE else View.VISIBLE
        view.txtAppliedCoupon.text = code
    }
}
