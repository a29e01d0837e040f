/*
 * Lists applicable promo codes, each row showing the amount saved, an HTML description and an
 * apply button. Tapping apply passes the code to OrderDetailsActivity directly. Otherwise the code
 * goes to the payment details fragment of a BillingDetailsActivity, so the host activity must be
 * one of these two.
 */
package app.adapters

import com.galridex.reader.R
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bindings.ItemPromoCodeBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.models.ApplicablePromoCodesItem
import com.galridex.reader.utility.ScreenUtils
import com.galridex.reader.utility.CommonUtility
import java.util.ArrayList

class PromoCodeAdapter(
    private val activity: Activity,
    private val currenySymbol: String,
    private val appliedCode: String?,
    private val discountAmount: Double,
    private val items: ArrayList<ApplicablePromoCodesItem>
) : RecyclerView.Adapter<PromoCodeAdapter.PromoCodeViewHolder>() {

    private val TAG = "PromoCodeAdapter"
    private val appLevel: ApplicationLevel = ApplicationLevel.getInstance()

    class PromoCodeViewHolder(val binding: ItemPromoCodeBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoCodeViewHolder {
        val binding =
            ItemPromoCodeBinding.inflate(LayoutInflater.from(activity), parent, false)

        return PromoCodeViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PromoCodeViewHolder, position: Int) {
        bindItem(holder, position)
    }

    fun bindItem(holder: PromoCodeViewHolder, position: Int) {
        bindLabels(holder)
        val item = items[position]
        holder.binding.txtCode.text = item.code
        // The saving is the overall discount amount minus this code's discountedAmount, with a
        // missing amount counted as 0. For example, 50.0 and 30.0 give 20 before formatting.
        holder.binding.txtSave.text = "${appLevel.getLocalizedString(R.string.save, "save")} $currenySymbol${CommonUtility.formatNumber(discountAmount - (item.discountedAmount ?: 0.0))}"
        // The recommended badge marks the code already applied, and only when there is more than
        // one code to choose from.
        if (item.code.equals(appliedCode) && items.size > 1) {
            holder.binding.txtRecommended.visibility = View.VISIBLE
        } else {
            holder.binding.txtRecommended.visibility = View.GONE
        }
        // Bold tags wrap the code, the percentage with its off label, and the maximum discount, so
        // the text goes through the HTML setter below.
        val message =
            appLevel.getLocalizedString(R.string.use, "use") + " <b>${item.code}</b> " +
            appLevel.getLocalizedString(R.string.and_get_upto, "and_get_upto") + " <b>${CommonUtility.formatNumber(item.discountValue)}% " +
            appLevel.getLocalizedString(R.string.off, "off") + "</b>. " +
            appLevel.getLocalizedString(R.string.max_discount, "max_discount") + ": <b>${currenySymbol}${CommonUtility.formatNumber(item.maxDiscountValue)}</b>"
        ScreenUtils.setHtmlText(holder.binding.txtDescription, message)

        // Applies the code of the item captured when this row was bound.
        holder.binding.btnApply.setOnClickListener {
            if (activity is OrderDetailsActivity) {
                activity.applyPromoCode(item.code)
            } else {
                // Any host other than OrderDetailsActivity is cast to BillingDetailsActivity; when
                // it has no payment details fragment, the tap does nothing.
                val fragment =
                    (activity as BillingDetailsActivity).getPaymentDetailsFragment()

                fragment?.applyPromoCode(item.code)
            }
        }
    }

    /**
     * Labels are set again on every bind from the localized strings.
     */
    private fun bindLabels(holder: PromoCodeViewHolder) {
        holder.binding.txtRecommended.text = appLevel.getLocalizedString(R.string.recommended, "recommended")
        holder.binding.btnApply.text = appLevel.getLocalizedString(R.string.apply, "apply")
    }
}
