/*
 * Renders the plan picker. selectPlans reads the current SubscriptionUiState from the State it
 * receives and derives the discount text. It resolves the labels and passes them, with the three
 * click callbacks, to SelectPlansContent inside Theme and a Surface. The two parameterless
 * functions feed selectPlans the same fixed sample prices and empty callbacks.
 */
package com.belrozo.videobox.billing

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.flow.MutableStateFlow
import us.zoom.proguard.SubscriptionUiState
import us.zoom.videomeetings.R

@Composable
fun selectPlanBottomSheet() {
    // Wraps fixed sample prices with zero discounts in a MutableStateFlow and collects it, giving
    // selectPlans the State it requires.
    val uiState =
        MutableStateFlow(
            SubscriptionUiState(
                monthlyPriceDiscounted = "$",
                monthlyPrice = "$9.99",
                monthlyDiscount = 0,
                annualPrice = "$99.99",
                annualDiscount = 0
            )
        ).collectAsState()
    selectPlans(onUiStateChanged = uiState, {}, {}, {})
}

@Composable
fun selectPlanBottomSheetDark() {
    val uiState =
        MutableStateFlow(
            SubscriptionUiState(
                monthlyPriceDiscounted = "$",
                monthlyPrice = "$9.99",
                monthlyDiscount = 0,
                annualPrice = "$99.99",
                annualDiscount = 0
            )
        ).collectAsState()
    selectPlans(onUiStateChanged = uiState, {}, {}, {})
}

@Composable
fun selectPlans(
    onUiStateChanged: State<SubscriptionUiState>,
    onAnnualClicked: () -> Unit,
    onMonthlyClicked: () -> Unit,
    onSubscribeClicked: () -> Unit
) {
    // Both accessibility labels are resolved here and passed down as plain strings.
    val selectedLabel = stringResource(id = R.string.zm_accessibility_icon_item_selected_19247)
    val unselectedLabel = stringResource(id = R.string.zm_accessibility_icon_item_unselected_151495)

    // Reading value subscribes this composable to the state, so it recomposes on each change.
    val uiState = onUiStateChanged.value
    // The result fills the discount format string, and a literal % is appended after formatting.
    val percent = DiscountUtils.getDiscountPercent(uiState.annualValue, uiState.monthlyValue)

    Theme {
        Surface(color = MaterialTheme.colorScheme.surface) {
            // Arguments are positional, so their order here is exactly what SelectPlansContent
            // receives.
            SelectPlansContent(
                onUiStateChanged,
                selectedLabel,
                unselectedLabel,
                stringResource(R.string.zm_subscription_monthly_501873),
                stringResource(R.string.zm_subscription_annual_501873),
                stringResource(R.string.zm_subscription_btn_pro_discount_287238, percent) + "%",
                uiState.isAnnualSelected,
                dimensionResource(R.dimen.zm_margin_normal),
                dimensionResource(R.dimen.zm_margin_small),
                onAnnualClicked,
                onMonthlyClicked,
                onSubscribeClicked,
            )
        }

    }
}
