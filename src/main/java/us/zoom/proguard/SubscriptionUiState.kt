package us.zoom.proguard

import com.belrozo.videobox.billing.SubscriptionType

/**
 * What the subscription screens show: plan prices, the chosen plan, loading/error/toast flags and
 * the purchase state of each plan. Nothing is purchased until the caller says so.
 */
data class SubscriptionUiState(
    val monthlyPriceDiscounted: String = "",
    val monthlyPrice: String = "",
    val monthlyDiscount: Int = 0,
    val annualPrice: String = "",
    val annualDiscount: Int = 0,
    val monthlyFreeTrialDays: Int = 0,
    val annualFreeTrialDays: Int = 0,
    val isAnnualSelected: Boolean = false,
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val isProductLoading: Boolean = false,
    val isSubmitLoading: Boolean = false,
    val isToastVisible: Boolean = false,
    val showToastText: Int? = null,
    val isMonthlyPurchased: Boolean = false,
    val isAnnualPurchased: Boolean = false,
    val isMonthlyPurchaseEnable: Boolean = true,
    val isAnnualPurchaseEnable: Boolean = true,
    val monthlyStartDate: String = "",
    val monthlyExpiredDate: String = "",
    val annualStartDate: String = "",
    val annualExpiredDate: String = "",
    val currentSelectedSubscriptionType: SubscriptionType? = null,
) {
    /** The numeric amount of each price, read from its text ("$99.99" -> 99.99). */
    val annualValue: Double get() = amountOf(annualPrice)
    val monthlyValue: Double get() = amountOf(monthlyPrice)

    private fun amountOf(price: String) = price.filter { it.isDigit() || it == '.' }.toDoubleOrNull() ?: 0.0
}
