/*
 * Lists purchase variants as selectable cards, each showing the first validity variant of its
 * product, with a price line shaped by that variant's pricing plan type. The constructor marks the
 * first variant selected. Tapping a card or its radio button clears every variant's isSelected
 * flag and sets it on the tapped one. The variant is then reported to VariantSelectListener, and
 * every row is rebound so border colours and radio states follow. Selection state lives on the
 * ProductVariantOld objects in the list passed in, which getDataList hands back to the caller.
 */
package app.adapters

import com.galridex.reader.R
import AppResources.ColorRes
import AppResources.IdRes
import AppResources.LayoutRes
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.ProductVariantOld
import com.galridex.reader.entities.ValidityVariantOld
import com.galridex.reader.fragments.VariantSelectListener
import com.galridex.reader.utility.SessionUtility
import java.util.ArrayList

class PricingPlanAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private val dataList: ArrayList<ProductVariantOld>
    private val context: Context
    /**
     * Holds the variant being bound; onBindViewHolder reassigns it at the start of every bind, so
     * it reflects only the last row bound.
     */
    private lateinit var selectedValidity: ValidityVariantOld
    private val appLevel: ApplicationLevel = ApplicationLevel.getInstance()
    private val sessionUtility: SessionUtility
    /**
     * Resolved once per adapter and reused as the small second line under every tax-exclusive
     * price.
     */
    private val excludingTaxesLabel = appLevel.getLocalizedString(R.string.excluding_taxes, "excluding_taxes")
    private val currencySymbol: String
    private val listener: VariantSelectListener
    /**
     * Product id whose card gets the expired badge.
     */
    private val expiredPlanId: String

    constructor(
        mContext: Context,
        mDataList: ArrayList<ProductVariantOld>,
        mCurrencySymbol: String,
        listener: VariantSelectListener,
        expiredPlanId: String
    ) {
        this.dataList = mDataList
        this.context = mContext
        this.currencySymbol = mCurrencySymbol
        this.listener = listener
        this.expiredPlanId = expiredPlanId
        this.sessionUtility = SessionUtility.getInstance(mContext)

        // Preselects the first variant so one card is highlighted before any tap; an empty list
        // leaves nothing selected.
        if (mDataList.size > 0)
            mDataList[0].isSelected = true
    }

    inner class PricingPlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val parentContainer: LinearLayoutCompat
        val cardMain: MaterialCardView
        val planNameText: AppCompatTextView
        val planSubText: AppCompatTextView
        val planDetailsText: AppCompatTextView
        val planTotalText: AppCompatTextView
        val freeTrialLabel: AppCompatTextView
        val expiredLabel: TextView
        val setupFeeLabel: AppCompatTextView
        val radioButton: AppCompatRadioButton

        init {
            // Every id looked up here must exist in the pricing_plan_item_new layout inflated by
            // onCreateViewHolder.
            parentContainer = itemView.findViewById(IdRes.parent_container);
            cardMain = itemView.findViewById(IdRes.card_main)
            planNameText = itemView.findViewById(IdRes.plan_name_textview)
            planSubText = itemView.findViewById(IdRes.plan_sub_text_textview)
            planDetailsText = itemView.findViewById(IdRes.plan_details_textview)
            planTotalText = itemView.findViewById(IdRes.plan_total_amount)
            freeTrialLabel = itemView.findViewById(IdRes.free_trial_label)
            expiredLabel = itemView.findViewById(IdRes.tvExpired)
            setupFeeLabel = itemView.findViewById(IdRes.setup_fee_label)
            radioButton = itemView.findViewById(IdRes.pricing_plan_radio_button)
        }
    }

    /**
     * Uses the row position as the id, so ids follow row order rather than the variant itself.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(rawHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = rawHolder as PricingPlanViewHolder
        val product = dataList[position]
        // Only the first validity variant of a product is shown, so each product needs at least
        // one.
        selectedValidity = product.validityVariants[0]
        // Case-sensitive match (ignoreCase false) against the expired plan id.
        if (expiredPlanId.equals(product.id, false)) {
            showExpiredBadge(holder)
        }
        holder.planNameText.text = product.productType
        holder.planSubText.text = selectedValidity.getLabel()
        // FREE plans show only the localized free text and hide the trial, setup fee and total
        // lines.
        if (selectedValidity.getPricingPlanType() == "FREE") {
            holder.planDetailsText.text = appLevel.getLocalizedString(R.string.free, "free")
            holder.setupFeeLabel.visibility = View.GONE
            holder.freeTrialLabel.visibility = View.GONE
            holder.planTotalText.visibility = View.GONE
        } else if (selectedValidity.getPricingPlanType() == "RECURRING") {
            holder.planTotalText.visibility = View.GONE
            // A tax-exclusive price gives an HTML line with the excluding-taxes note below it;
            // otherwise the plain price is shown. Replacing "Every" turns the period label into a
            // suffix: symbol "$", price "9.99" and label "Every month" give "$9.99/ month".
            if (selectedValidity.getPriceWithoutTax() != null) {
                holder.planDetailsText.text = Html.fromHtml(
                    (currencySymbol + (selectedValidity.getPriceWithoutTax()) + selectedValidity.getLabel().replace("Every", "/", false))
                            + "<br/> <small>" + excludingTaxesLabel + "</small>"
                )
            } else {
                holder.planDetailsText.text = currencySymbol + selectedValidity.getPrice() + selectedValidity.getLabel().replace("Every", "/", false)
            }
            // The trial label is formatted with the trial day count and shown only for free-trial
            // validities.
            if (selectedValidity.isFreeTrial()) {
                holder.freeTrialLabel.text = appLevel.getFormattedLocalizedString(
                    R.string.free_trial,
                    "free_trial",
                    selectedValidity.getTrialDays()
                )
                holder.freeTrialLabel.visibility = View.VISIBLE
            } else {
                holder.freeTrialLabel.visibility = View.GONE
            }
            // Only the exact string "0" hides the setup fee; any other value is shown with the
            // currency symbol.
            if (!(selectedValidity.getSetupFee() == "0")) {
                holder.setupFeeLabel.text = appLevel.getFormattedLocalizedString(
                    R.string.set_up_fee,
                    "set_up_fee",
                    currencySymbol,
                    selectedValidity.getSetupFee()
                )
                holder.setupFeeLabel.visibility = View.VISIBLE
            } else {
                holder.setupFeeLabel.visibility = View.GONE
            }
        } else if (selectedValidity.getPricingPlanType() == "INSTALMENT") {
            holder.planTotalText.visibility = View.VISIBLE
            // Only "monthly" and "weekly" periods get a unit; any other period leaves the suffix
            // empty, giving " x 6" for six payments.
            var suffix = ""
            if (selectedValidity.getRecurPeriod().equals("monthly")){
                suffix = " months"
            }else if (selectedValidity.getRecurPeriod().equals("weekly")){
                suffix = " weeks"
            }

            // With 6 total payments and a monthly period this is " x 6 months", so the plain
            // branch below shows "$100 x 6 months".
            val planType = " x ${selectedValidity.getTotalPayments()}$suffix"
            // With the coursesV2 session flag on, the product type title is replaced by the
            // localized instalments label.
            if (sessionUtility.getBoolean("coursesV2", false)) {
                holder.planNameText.text =
                    appLevel.getLocalizedString(R.string.pay_in_instalments, "pay_in_instalments")
            }
            holder.setupFeeLabel.visibility = View.GONE
            holder.freeTrialLabel.visibility = View.GONE

            if (selectedValidity.getPriceWithoutTax() != null) {
                holder.planDetailsText.text = Html.fromHtml(
                    (currencySymbol + selectedValidity.getPriceWithoutTax() + " " + (planType))
                            + "<br/> <small>" + excludingTaxesLabel + "</small>"
                )
            } else {
                holder.planDetailsText.text = currencySymbol + selectedValidity.getPrice() + planType
            }

            val totalLabel = appLevel.getLocalizedString(R.string.total, "total")
            // The total line shows the one-time price, e.g. "Total: $600" when the localized label
            // is "Total".
            holder.planTotalText.text = ("$totalLabel: $currencySymbol${selectedValidity.getOneTimePrice()}")
        } else if (selectedValidity.getPricingPlanType() == "ONE_TIME") {
            holder.planTotalText.visibility = View.GONE
            holder.setupFeeLabel.visibility = View.GONE
            holder.freeTrialLabel.visibility = View.GONE
            // Under coursesV2 the one-time label is used only when the product has no type text of
            // its own.
            if (sessionUtility.getBoolean("coursesV2", false)) {
                if (product.productType.isNullOrEmpty()) {
                    holder.planNameText.text =
                        appLevel.getLocalizedString(R.string.one_time_payment, "one_time_payment")
                }
            }
            if (selectedValidity.getPriceWithoutTax() != null) {
                holder.planDetailsText.text = Html.fromHtml(
                    (currencySymbol + selectedValidity.getPriceWithoutTax())
                            + "<br/> <small>" + excludingTaxesLabel + "</small>"
                )
            } else {
                holder.planDetailsText.text = currencySymbol + selectedValidity.getPrice()
            }
        } else {
            // Any other plan type is shown as a single price like ONE_TIME, without the coursesV2
            // title handling.
            holder.planTotalText.visibility = View.GONE
            holder.setupFeeLabel.visibility = View.GONE
            holder.freeTrialLabel.visibility = View.GONE
            if (selectedValidity.getPriceWithoutTax() != null) {
                holder.planDetailsText.text = Html.fromHtml(
                    (currencySymbol + selectedValidity.getPriceWithoutTax())
                            + "<br/> <small>" + excludingTaxesLabel + "</small>"
                )
            } else {
                holder.planDetailsText.text = currencySymbol + selectedValidity.getPrice()
            }
        }

        // Selected cards get the primary-colour border and a checked radio. All others are set
        // back to grey and unchecked, because rows are recycled and keep their last state.
        if (product.isSelected) {
            holder.cardMain.strokeColor= ContextCompat.getColor(context, ColorRes.colorPrimary)
            holder.radioButton.isChecked = true
        } else {
            holder.cardMain.strokeColor= ContextCompat.getColor(context, ColorRes.dark_grey)
            holder.radioButton.isChecked = false
        }

        // Both the card and its radio button select the position captured at bind time.
        holder.itemView.setOnClickListener(View.OnClickListener {
            onItemClick(this,position,it)
        })

        holder.radioButton.setOnClickListener(View.OnClickListener {
            onButtonClick(this,position,it)
        })
    }

    private fun onButtonClick(adapter: PricingPlanAdapter, position: Int, view: View) {
        adapter.selectItem(position)
    }

    private fun onItemClick(adapter: PricingPlanAdapter, position: Int, view: View) {
        adapter.selectItem(position)
    }

    /**
     * Clears all flags first so exactly one variant stays selected, and notifies the listener
     * before the rebind. notifyDataSetChanged is needed because the previously selected row also
     * changes its look.
     */
    private fun selectItem(position: Int) {
        for (product in dataList) {
            product.isSelected = false
        }

        dataList[position].isSelected = true
        listener.onVariantChosen(dataList[position])
        notifyDataSetChanged()
    }

    private fun showExpiredBadge(holder: PricingPlanViewHolder) {
        holder.expiredLabel.visibility = View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(LayoutRes.pricing_plan_item_new, parent, false)
        return PricingPlanViewHolder(itemView)
    }

    /**
     * Returns the same list instance the adapter changes, so callers see the current isSelected
     * flags.
     */
    fun getDataList(): ArrayList<ProductVariantOld> {
        return dataList
    }

}
