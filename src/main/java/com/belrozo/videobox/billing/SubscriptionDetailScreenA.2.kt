package com.belrozo.videobox.billing

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import kotlinx.coroutines.flow.MutableStateFlow
import us.zoom.proguard.SubscriptionUiState
import us.zoom.videomeetings.R

/**
 * Shows the given loading content, then invokes callApi in the same composition pass.
 */
@Composable
private fun LoadingContent(
    loadingContent: @Composable () -> Unit,
    callApi: () -> Unit,
) {
    loadingContent()
    // The api is requested every time this content is composed
    callApi()
}

/**
 * Lists the annual and monthly plans as a single-choice radio group, with a subscribe button below
 * whose label names the chosen plan.
 */
@Composable
fun SelectPlansA(
    onUiStateChanged: State<SubscriptionUiState>,
    onMonthlyClicked: () -> Unit,
    onAnnualClicked: () -> Unit,
    onSubscribeClicked: () -> Unit,
) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .padding(dimensionResource(id = R.dimen.zm_margin_medium))
    ) {
        // Reading the state value here makes this layout recompose when the state changes.
        val subscriptionUiState = onUiStateChanged.value
        val percent = TextFieldStyles.getDiscountPercent(
            subscriptionUiState.annualValue,
            subscriptionUiState.monthlyValue
        )
        val discountTextPlaceHolder = stringResource(
            id = R.string.zm_subscription_btn_pro_discount_287238,
            percent
        )
        // A literal percent sign is appended after the formatted string, so the resource text must
        // not include one itself.
        val discount = "$discountTextPlaceHolder%"

        // False means monthly is selected. It never means that no plan is chosen.
        val hasSelected = subscriptionUiState.isAnnualSelected
        val annualSelection = stringResource(id = R.string.zm_subscription_annual_501873)
        val monthlySelection = stringResource(id = R.string.zm_subscription_monthly_501873)
        // Order sets the on-screen order: the annual row is drawn above the monthly row.
        val plans = listOf(annualSelection, monthlySelection)

        val (monthlyOrAnnualTab, subscribeButton) = createRefs()
        val smallMargin = dimensionResource(id = R.dimen.zm_margin_small)
        val margin = dimensionResource(id = R.dimen.zm_margin_normal)
        val height = dimensionResource(id = R.dimen.zm_item_height_normal)
        Column(modifier = Modifier
            .constrainAs(monthlyOrAnnualTab) {
                top.linkTo(parent.top)
                // The tab column and the button both link to each other, so `margin` is the gap
                // between them.
                bottom.linkTo(subscribeButton.top, margin)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
            .clip(RoundedCornerShape(smallMargin))
            .background(MaterialTheme.colorScheme.surface)
        ) {
            // Groups the rows so accessibility services treat them as one radio group.
            Column(modifier = Modifier.selectableGroup()) {
                plans.forEach { text ->
                    val itemSelected = text == annualSelection
                    // Exactly one row is selected: the annual row when hasSelected is true,
                    // otherwise the monthly row.
                    val rowSelected = if (hasSelected) (text == annualSelection) else (text == monthlySelection)
                    ConstraintLayout(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(dimensionResource(id = R.dimen.zm_margin_64dp))
                            .selectable(
                                selected = rowSelected,
                                role = Role.RadioButton,
                                onClick = if (itemSelected) onAnnualClicked else onMonthlyClicked
                            )
                    ) {
                        val (radioButton, planName, discountLabel) = createRefs()
                        // Uses the same rule as rowSelected, so the radio mark and the row's
                        // selectable state always agree.
                        val checked = if (onUiStateChanged.value.isAnnualSelected) {
                            text == annualSelection
                        } else {
                            text == monthlySelection
                        }
                        // onClick is null because the whole row is `selectable`. A tap anywhere on
                        // the row selects it, and the radio has no separate click target.
                        RadioButton(
                            selected = checked,
                            onClick = null,
                            modifier = Modifier.constrainAs(radioButton) {
                                start.linkTo(parent.start, smallMargin)
                                centerVerticallyTo(parent)
                            }
                        )
                        Text(
                            text = text,
                            modifier = Modifier.constrainAs(planName) {
                                start.linkTo(radioButton.end, margin)
                                centerVerticallyTo(parent)
                            }
                        )
                        // Only the annual row carries the discount label, placed at the row's
                        // trailing edge.
                        if (itemSelected) {
                            Text(
                                text = discount,
                                modifier = Modifier.constrainAs(discountLabel) {
                                    end.linkTo(parent.end, margin)
                                    centerVerticallyTo(parent)
                                }
                            )
                        }
                    }
                }
            }
        }
        Button(
            onClick = onSubscribeClicked,
            modifier = Modifier
                .constrainAs(subscribeButton) {
                    top.linkTo(monthlyOrAnnualTab.bottom, margin)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                    // `this.height` is the constraint dimension. The plain `height` on the right
                    // is the dimen value read above.
                    this.height = Dimension.value(height)
                },
            enabled = true,
            shape = RoundedCornerShape(margin),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
        ) {
            // The button repeats the selected plan's name, using the same strings as the rows.
            Text(
                text = if (hasSelected) annualSelection else monthlySelection,
            )
        }
    }
}

/**
 * Top-level billing screen: a tappable header strip, a spacer, then either the loading spinner or
 * the plan selection.
 */
@Composable
fun SubscriptionDetailScreenA(
    onUiStateChanged: State<SubscriptionUiState>,
    onCallApi: () -> Unit,
    onAnnualClicked: () -> Unit,
    onMonthlyClicked: () -> Unit,
    onSubscribeClicked: () -> Unit,
    onBackPressed: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val normalMargin = dimensionResource(id = R.dimen.zm_margin_normal)
    val bigMargin = dimensionResource(id = R.dimen.zm_margin_32dp)
    val bigMargin24dp = dimensionResource(id = R.dimen.zm_margin_largest)
    val headerHeight = dimensionResource(id = R.dimen.zm_view_height_40dp)

    BillingTheme {
        Surface(
            color = MaterialTheme.colorScheme.background
        ) {
            val uiState = onUiStateChanged.value
            Column(modifier = modifier.padding(horizontal = normalMargin)) {
                // The empty header strip is the back target: tapping anywhere in its full width
                // and headerHeight calls onBackPressed.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(headerHeight)
                        .clickable(onClick = onBackPressed)
                )
                Spacer(modifier = Modifier.height(bigMargin24dp))
                // Loading is checked first, so it wins over isError. When isError is true and
                // isLoading is false, no branch matches and nothing is drawn below the spacer.
                when {
                    uiState.isLoading -> LoadingContent(
                        loadingContent = {
                            CircularProgressIndicator(modifier = Modifier.padding(top = bigMargin))
                        },
                        callApi = onCallApi
                    )
                    !uiState.isError -> SelectPlansA(
                        onUiStateChanged = onUiStateChanged,
                        onMonthlyClicked = onMonthlyClicked,
                        onAnnualClicked = onAnnualClicked,
                        onSubscribeClicked = onSubscribeClicked
                    )
                }
            }
        }
    }
}

/**
 * Renders the screen with a fixed error state and no-op callbacks.
 */
@Composable
fun ErrorScreenA() {
    SubscriptionDetailScreenA(
        onUiStateChanged = MutableStateFlow(
            SubscriptionUiState(
                isError = true,
            )
        ).collectAsState(),
        onAnnualClicked = {},
        onMonthlyClicked = {},
        onSubscribeClicked = {},
        onBackPressed = { },
        onCallApi = {}
    )
}

@Composable
fun ErrorSmallScreenA() {
    SubscriptionDetailScreenA(
        onUiStateChanged = MutableStateFlow(
            SubscriptionUiState(
                isError = true,
            )
        ).collectAsState(),
        onAnnualClicked = {},
        onMonthlyClicked = {},
        onSubscribeClicked = {},
        onBackPressed = { },
        onCallApi = {}
    )
}

/**
 * A fixed loading state; onCallApi is a no-op, so the spinner stays.
 */
@Composable
fun LoadingScreenA() {
    SubscriptionDetailScreenA(
        onUiStateChanged = MutableStateFlow(
            SubscriptionUiState(
                isLoading = true,
            )
        ).collectAsState(),
        onAnnualClicked = {},
        onMonthlyClicked = {},
        onSubscribeClicked = {},
        onBackPressed = { },
        onCallApi = {}
    )
}

@Composable
fun SelectPlanScreenA() {
    SubscriptionDetailScreenA(
        onUiStateChanged = MutableStateFlow(
            SubscriptionUiState(
                asyncSubscriptionPrice = "$",
                monthlyPrice = "$9.99",
                monthlyFreeTrialDays = 0,
                asyncMonthlyPrice = "$99.99",
                annualFreeTrialDays = 0,
            )
        ).collectAsState(),
        onAnnualClicked = {},
        onMonthlyClicked = {},
        onSubscribeClicked = {},
        onBackPressed = { },
        onCallApi = {}
    )
}

@Composable
fun SelectPlanScreenDarkA() {
    SubscriptionDetailScreenA(
        onUiStateChanged = MutableStateFlow(
            SubscriptionUiState(
                asyncSubscriptionPrice = "$",
                monthlyPrice = "$9.99",
                asyncMonthlyPrice = "$99.99",
            )
        ).collectAsState(),
        onAnnualClicked = {},
        onMonthlyClicked = {},
        onSubscribeClicked = {},
        onBackPressed = { },
        onCallApi = {}
    )
}

/**
 * A fixed plan state with free-trial days of 7 for monthly and 30 for annual.
 */
@Composable
fun SelectPlanScreenHasFreeTrialA() {
    SubscriptionDetailScreenA(
        onUiStateChanged = MutableStateFlow(
            SubscriptionUiState(
                asyncSubscriptionPrice = "$",
                monthlyPrice = "$9.99",
                monthlyFreeTrialDays = 7,
                asyncMonthlyPrice = "$99.99",
                annualFreeTrialDays = 30,
            )
        ).collectAsState(),
        onAnnualClicked = {},
        onMonthlyClicked = {},
        onSubscribeClicked = {},
        onBackPressed = { },
        onCallApi = {}
    )
}

@Composable
fun SelectPlanSmallScreenA() {
    SubscriptionDetailScreenA(
        onUiStateChanged = MutableStateFlow(
            SubscriptionUiState(
                asyncSubscriptionPrice = "$",
                monthlyPrice = "$9.99",
                monthlyFreeTrialDays = 0,
                asyncMonthlyPrice = "$99.99",
                annualFreeTrialDays = 0,
            )
        ).collectAsState(),
        onAnnualClicked = {},
        onMonthlyClicked = {},
        onSubscribeClicked = {},
        onBackPressed = { },
        onCallApi = {}
    )
}
