/*
 * Shows a bottom-sheet dialog that fetches membership data and lets the user pick a monthly,
 * quarterly or yearly subscription. The view is inflated in onCreateView, and onViewCreated then
 * starts loadMembership. On success, bindMembership first calls applyPlanColors, which reads the
 * plan and auto-select arguments into fields. It then hides disabled plan cards, fills in prices
 * and attaches click listeners. Clicking a card checks the Cashfree restriction, logs analytics,
 * hands off to MembershipCheckout and dismisses the sheet. The onSuccess callback may then click a
 * card itself when auto-select was requested.
 */
package app.store

import android.app.Dialog
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.adapters.ChecklistAdapter
import app.databinding.FragmentMembershipBinding
import app.resources.ColorRes
import app.resources.DrawableRes
import app.resources.StringRes
import app.resources.StyleRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.CategoryRepository
import com.galridex.reader.utility.CommonUtility
import com.galridex.reader.utility.ImagePickerHelper
import com.galridex.reader.utility.MembershipCheckout

/**
 * The session values below are read once, when the fragment is constructed, so later changes to
 * the session do not reach an open sheet; currencyCode uses a non-null assertion and throws during
 * construction if the session has no currency code.
 */
class MembershipBottomSheet : BottomSheetDialogFragment() {
    /**
     * Both autoSelectPlan and selectedPlan keep their defaults until applyPlanColors copies them
     * from the arguments, which happens inside bindMembership before onSuccess reads them.
     */
    private var autoSelectPlan: Boolean = false
    private lateinit var binding: FragmentMembershipBinding
    private var applicationLevel: ApplicationLevel = ApplicationLevel.getInstance()
    private val paymentGateway: String = applicationLevel.sessionUtility.paymentGateway
    private val currencyCode = applicationLevel.sessionUtility.currencyCode!!
    private val cashfreeAllowed = applicationLevel.sessionUtility.isCashfreeMembershipAllowed
    private var selectedPlan: String = ""
    companion object {

        /**
         * A null autoSelect is stored as false, because only an explicit true passes the == true
         * check; plan may be null, and applyPlanColors then treats it as empty.
         */
        fun newInstance(source: String?, plan: String? = null, autoSelect: Boolean? = false): MembershipBottomSheet {
            val fragment = MembershipBottomSheet()
            val args = Bundle().apply {
                putString(BundleKeys.sourceKey(), source)
                putString(BundleKeys.planKey(), plan)
                putBoolean(BundleKeys.AUTO_SELECT_PLAN, autoSelect == true)
            }
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * The binding field is already set here, because onCreateView runs before this method; any
     * binding access before onCreateView would throw, since the field is lateinit.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.headerText.text = applicationLevel.getLocalizedString(StringRes.choose_a_membership_plan, "choose_a_membership_plan")
        binding.closeButton.setOnClickListener {
            dismiss()
        }
        // Until the fetch succeeds, the layout shows loadingView; bindMembership swaps it for
        // plansContainer.
        loadMembership()


    }

    private fun loadMembership() {
        CategoryRepository.fetchMembership(
            object : CategoryRepository.MembershipCallback<MembershipModel> {

                override fun onSuccess(membershipModel: MembershipModel) {
                    // The callback can arrive after the fragment has been detached or its view
                    // destroyed, and touching binding or requireContext then would fail, so the
                    // result is dropped.
                    if (!isAdded || view == null) return
                    bindMembership(membershipModel)
                    // performClick runs the card listener attached in bindMembership, so
                    // auto-selection goes through the same Cashfree check, analytics, checkout and
                    // dismissal as a real tap; any plan value other than these three clicks
                    // nothing.
                    if (autoSelectPlan) {
                        when (selectedPlan) {
                            "yearly" -> binding.yearlyCard.performClick()
                            "monthly" -> binding.monthlyCard.performClick()
                            "quarterly" -> binding.quarterlyCard.performClick()
                        }
                    }
                }

                // On failure the sheet closes rather than staying on the loading view; the
                // state-loss variant lets the dismissal go ahead even if the host has already
                // saved its state.
                override fun onError(errorDetails: ErrorDetails?) {
                    CommonUtility.showToast(errorDetails?.message)
                    dismissAllowingStateLoss()
                }

            }
        )
    }

    /**
     * Shows a message and returns true only when cashfree membership is not allowed and the
     * gateway equals "cashfree".
     */
    private fun isCashfreeBlocked(gateway: String): Boolean {
        // The second argument is ignoreCase = false, so the comparison is case-sensitive and a
        // gateway of "Cashfree" is not blocked.
        if (!cashfreeAllowed && gateway.equals("cashfree", false)) {
            CommonUtility.showToast(applicationLevel.getLocalizedString(StringRes.membership_not_allowed_cashfree, "membership_not_allowed_cashfree"))
            return true
        }
        return false
    }

    private fun bindMembership(membershipModel: MembershipModel) {
        // This call must come first, because it sets selectedPlan and autoSelectPlan, which
        // onSuccess reads right after bindMembership returns.
        applyPlanColors(membershipModel)
        binding.titleText.text = membershipModel.title
        ImagePickerHelper.loadImage(binding.coverImage, membershipModel.coverImageUrl, DrawableRes.membership_cover)
        val benefitsAdapter = ChecklistAdapter(requireContext(), membershipModel.benefits)
        binding.benefitsList.adapter = benefitsAdapter
        // Setting the minimum height to zero lets the list shrink to fit its items.
        binding.benefitsList.setMinimumHeight(0)

        // find returns the first subscription with the given period, so a duplicate period is
        // ignored here; if subscriptions is null, all three lookups are null and every card is
        // hidden.
        val yearlySubscription = membershipModel.subscriptions?.find { it.subscriptionRecurPeriod == "yearly" }

        val quarterlySubscription = membershipModel.subscriptions?.find { it.subscriptionRecurPeriod == "quarterly" }

        val monthlySubscription = membershipModel.subscriptions?.find { it.subscriptionRecurPeriod == "monthly" }
        // enabledCount counts the plans actually shown and is sent with each click event; for
        // example, yearly and monthly enabled with quarterly disabled gives 2 and hides
        // quarterlyCard.
        var enabledCount = 0
        if (yearlySubscription?.enabled == true) {
            enabledCount++
        } else {
            binding.yearlyCard.visibility = View.GONE
        }
        if (quarterlySubscription?.enabled == true) {
            enabledCount++
        } else {
            binding.quarterlyCard.visibility = View.GONE
        }
        if (monthlySubscription?.enabled == true) {
            enabledCount++
        } else {
            binding.monthlyCard.visibility = View.GONE
        }

        // Read once here and captured by all three listeners as the analytics source.
        val memberSource = arguments?.getString(BundleKeys.sourceKey())

        binding.monthlyCard.setOnClickListener {
            // Models flagged memV1 skip the Cashfree restriction entirely; otherwise a blocked
            // gateway shows the toast and leaves the sheet open without logging or checkout.
            if (!membershipModel.memV1 && isCashfreeBlocked(paymentGateway)) return@setOnClickListener
            // The analytics label is "monthly", while the yearly and quarterly listeners send
            // "annual" and "quarter" instead of the period strings used elsewhere in this file.
            AnalyticsTracker.trackMembershipPlanClicked(
                "monthly",
                enabledCount,
                ApplicationLevel.getInstance().sessionUtility.userId,
                memberSource,
                membershipModel.id
            )
            // The captured monthlySubscription is passed as is, and may be null if no monthly
            // subscription exists; the card is only hidden in that case, not disabled.
            MembershipCheckout.prepareCheckout(
                requireActivity(),
                applicationLevel.sessionUtility,
                monthlySubscription,
                membershipModel,
                null
            )
            // Dismissal comes after checkout has been handed the activity, so the sheet closes
            // once checkout is prepared.
            dismissAllowingStateLoss()
        }
        // Same flow as the monthly card, using the yearly subscription and the "annual" analytics
        // label.
        binding.yearlyCard.setOnClickListener {
            if (!membershipModel.memV1 && isCashfreeBlocked(paymentGateway)) return@setOnClickListener
            AnalyticsTracker.trackMembershipPlanClicked(
                "annual",
                enabledCount,
                ApplicationLevel.getInstance().sessionUtility.userId,
                memberSource,
                membershipModel.id
            )
            MembershipCheckout.prepareCheckout(
                requireActivity(),
                applicationLevel.sessionUtility,
                yearlySubscription,
                membershipModel,
                null
            )
            dismissAllowingStateLoss()
        }
        // Same flow as the monthly card, using the quarterly subscription and the "quarter"
        // analytics label.
        binding.quarterlyCard.setOnClickListener {
            if (!membershipModel.memV1 && isCashfreeBlocked(paymentGateway)) return@setOnClickListener
            AnalyticsTracker.trackMembershipPlanClicked(
                "quarter",
                enabledCount,
                ApplicationLevel.getInstance().sessionUtility.userId,
                memberSource,
                membershipModel.id
            )
            MembershipCheckout.prepareCheckout(
                requireActivity(),
                applicationLevel.sessionUtility,
                quarterlySubscription,
                membershipModel,
                null
            )
            dismissAllowingStateLoss()
        }

        // A model without a currency falls back to "INR" before the symbol lookup.
        val currency = AppUtils.getCurrencySymbol(membershipModel.currency ?: "INR")
        // Every subscription is rendered, including disabled ones whose cards are hidden; if a
        // period appears twice, the later entry overwrites the text of the earlier one.
        for (sub in membershipModel.subscriptions.orEmpty()) {
            when {
                sub.subscriptionRecurPeriod == "monthly" -> {
                    // The monthly amount is shown without division, appended directly after the
                    // symbol.
                    binding.monthlyPriceText.text = currency + sub.subscriptionAmount
                    // The discount views start out hidden and are only made visible here, never
                    // hidden again, so a bind without a discount leaves them as the layout defines
                    // them.
                    if ((sub.subscriptionDiscount ?: 0.0) > 0.0) {
                        binding.monthlyDiscountText.visibility = View.VISIBLE
                        binding.monthlyDiscountedPriceText.visibility = View.VISIBLE
                        // The discount percentage is truncated to an integer, so 25.7 shows as
                        // "25" followed by the localized suffix.
                        binding.monthlyDiscountText.text =sub.subscriptionDiscount?.toInt().toString()+applicationLevel.getLocalizedString(StringRes.per_discount,"per_discount")
                        // OR-ing in the strike-through flag keeps the existing paint flags,
                        // crossing out the original price next to the discounted one.
                        binding.monthlyPriceText.paintFlags = binding.monthlyPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        binding.monthlyDiscountedPriceText.text = currency + sub.subscriptionDiscountedAmount + " "
                    }
                    binding.monthlyTitleText.text = applicationLevel.getLocalizedString(StringRes.monthly,"monthly")
                    binding.monthlyPeriodText.text = applicationLevel.getLocalizedString(StringRes.slash_month,"slash_month")
                    binding.monthlyBillingText.text = applicationLevel.getLocalizedString(StringRes.recurring_monthly_billing,"recurring_monthly_billing")
                }

                // The yearly card shows a monthly equivalent: an amount of 1200 becomes
                // formatAmount(100.0), and a missing amount becomes 0.
                sub.subscriptionRecurPeriod == "yearly" -> {
                    // Yearly prices are shown as a per-month amount
                    binding.yearlyPriceText.text = currency + CommonUtility.formatAmount((sub.subscriptionAmount ?: 0.0) / 12)
                    if ((sub.subscriptionDiscount ?: 0.0) > 0.0) {
                        binding.yearlyDiscountText.visibility = View.VISIBLE
                        binding.yearlyDiscountedPriceText.visibility = View.VISIBLE
                        binding.yearlyDiscountText.text = sub.subscriptionDiscount?.toInt().toString()+applicationLevel.getLocalizedString(StringRes.per_discount,"per_discount")
                        binding.yearlyPriceText.paintFlags = binding.yearlyPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        // The discounted yearly price is also divided by 12, so a discounted
                        // amount of 960 shows as formatAmount(80.0).
                        binding.yearlyDiscountedPriceText.text = currency + CommonUtility.formatAmount((sub.subscriptionDiscountedAmount ?: 0.0) / 12) + " "
                    }
                    binding.yearlyTitleText.text = applicationLevel.getLocalizedString(StringRes.yearly,"yearly")
                    binding.yearlyPeriodText.text = applicationLevel.getLocalizedString(StringRes.slash_month,"slash_month")
                    // The billing line shows the full yearly total, not the monthly figure: the
                    // discounted amount when it is above zero, otherwise the list amount.
                    binding.yearlyBillingText.text = if ((sub.subscriptionDiscountedAmount ?: 0.0) > 0.0) {
                        applicationLevel.getLocalizedString(StringRes.billed_yearly,"billed_yearly") + currency + sub.subscriptionDiscountedAmount
                    } else {
                        applicationLevel.getLocalizedString(StringRes.billed_yearly,"billed_yearly")+ currency + sub.subscriptionAmount
                    }
                }

                sub.subscriptionRecurPeriod == "quarterly" -> {
                    // The quarterly price is divided by 3 to give a per-month figure; 600 shows as
                    // formatAmount(200.0), which is why the period label below reuses slash_month.
                    binding.quarterlyPriceText.text = currency + CommonUtility.formatAmount((sub.subscriptionAmount ?: 0.0) / 3)
                    if ((sub.subscriptionDiscount ?: 0.0) > 0.0) {
                        binding.quarterlyDiscountText.visibility = View.VISIBLE
                        binding.quarterlyDiscountedPriceText.visibility = View.VISIBLE
                        binding.quarterlyDiscountText.text = sub.subscriptionDiscount?.toInt().toString()+applicationLevel.getLocalizedString(StringRes.per_discount,"per_discount")
                        binding.quarterlyPriceText.paintFlags = binding.quarterlyPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        binding.quarterlyDiscountedPriceText.text = currency + CommonUtility.formatAmount((sub.subscriptionDiscountedAmount ?: 0.0) / 3) + " "
                    }
                    binding.quarterlyTitleText.text = applicationLevel.getLocalizedString(StringRes.quarterly,"quarterly")
                    binding.quarterlyPeriodText.text = applicationLevel.getLocalizedString(StringRes.slash_month,"slash_month")
                    // Like the yearly card, the quarterly billing line shows the full charge per
                    // three months, preferring a positive discounted amount.
                    binding.quarterlyBillingText.text = if ((sub.subscriptionDiscountedAmount ?: 0.0) > 0.0) {
                        applicationLevel.getLocalizedString(StringRes.billed_every_3_months,"billed_every_3_months") + currency + sub.subscriptionDiscountedAmount
                    } else {
                        applicationLevel.getLocalizedString(StringRes.billed_every_3_months,"billed_every_3_months") + currency + sub.subscriptionAmount
                    }
                }
            }
        }
        // The plans only become visible after every card has its prices and listeners.
        binding.loadingView.visibility = View.GONE
        binding.plansContainer.visibility = View.VISIBLE
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before onCreateDialog builds the dialog, or it does
        // not apply to that dialog.
        setStyle(STYLE_NORMAL, StyleRes.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)

        // The peek height can only be measured once the dialog is shown and laid out; before that,
        // sheetContent has a height of zero.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheetDialog = dialogInterface as BottomSheetDialog
            // This looks up the Material library's internal sheet container by its id; the cast
            // throws if the container is missing or is not a FrameLayout.
            val sheetInternal = bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            val behavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(sheetInternal)
            // Making the peek height equal to the content height opens the sheet showing all of
            // sheetContent, not a partly collapsed state.
            behavior.peekHeight = binding.sheetContent.height
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment machinery adds the returned root to the
        // container itself.
        binding = FragmentMembershipBinding.inflate(inflater, container, false)
        return binding.root
    }


    /**
     * Besides the colours, this method also sets selectedPlan and autoSelectPlan from the
     * arguments, so it must run before onSuccess checks auto-selection.
     */
    private fun applyPlanColors(membershipModel: MembershipModel) {
        val plan = arguments?.getString(BundleKeys.planKey())
        selectedPlan = plan ?: ""
        autoSelectPlan = arguments?.getBoolean(BundleKeys.AUTO_SELECT_PLAN, false) == true
        // A preselected plan argument takes precedence: the "recommended" badge is only considered
        // when no plan was passed.
        if (!plan.isNullOrEmpty()) {
            // Only "yearly" and "monthly" are matched explicitly; any other non-empty value, even
            // an unknown one, falls through to the quarterly highlight.
            when (plan) {
                "yearly" -> {
                    // The chosen card gets the primary colour as fill and stroke, and its texts
                    // switch to the neutral colours so they stay readable on that fill.
                    binding.yearlyCard.setCardBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.colorPrimary))
                    binding.yearlyCard.strokeColor = ContextCompat.getColor(requireContext(), ColorRes.colorPrimary)
                    binding.yearlyTitleText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral95))
                    binding.yearlyDiscountText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral95))
                    binding.yearlyDiscountedPriceText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral99))
                    binding.yearlyBillingText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral90))
                    binding.yearlyPeriodText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral99))
                    binding.yearlyPriceText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral99))
                }

                "monthly" -> {
                    binding.monthlyCard.setCardBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.colorPrimary))
                    binding.monthlyCard.strokeColor = ContextCompat.getColor(requireContext(), ColorRes.colorPrimary)
                    binding.monthlyTitleText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral95))
                    binding.monthlyDiscountText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral95))
                    binding.monthlyDiscountedPriceText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral99))
                    binding.monthlyBillingText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral90))
                    binding.monthlyPeriodText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral99))
                    binding.monthlyPriceText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral99))
                }

                else -> { // quarterly
                    binding.quarterlyCard.setCardBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.colorPrimary))
                    binding.quarterlyCard.strokeColor = ContextCompat.getColor(requireContext(), ColorRes.colorPrimary)
                    binding.quarterlyTitleText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral95))
                    binding.quarterlyDiscountText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral95))
                    binding.quarterlyDiscountedPriceText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral99))
                    binding.quarterlyBillingText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral90))
                    binding.quarterlyPeriodText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral99))
                    binding.quarterlyPriceText.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.colorNeutral99))
                }
            }
        } else if (!membershipModel.recommendedPlan.isNullOrEmpty()) {
            // An unrecognised recommendedPlan value leaves every badge hidden, since none of the
            // three comparisons match.
            val recommended: String = applicationLevel.getLocalizedString(StringRes.recommended, "recommended")
            if (membershipModel.recommendedPlan == "yearly") {
                binding.yearlyRecommendedText.text = recommended
                binding.yearlyRecommendedText.visibility = View.VISIBLE
            } else if (membershipModel.recommendedPlan == "monthly") {
                binding.monthlyRecommendedText.text = recommended
                binding.monthlyRecommendedText.visibility = View.VISIBLE
            } else if (membershipModel.recommendedPlan == "quarterly") {
                binding.quarterlyRecommendedText.text = recommended
                binding.quarterlyRecommendedText.visibility = View.VISIBLE
            }
        }
    }


}
