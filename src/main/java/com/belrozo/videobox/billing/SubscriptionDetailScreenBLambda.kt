/*
 * Builds the subscription detail content from a State holding a SubscriptionDetailUiState. It
 * reads which plan is selected once, then uses that flag both to choose the header title and to
 * configure SubscriptionDetailPlans. Every callback and dimension the caller supplies is passed
 * through unchanged to SubscriptionDetailPlans, and the caller's modifier is applied there rather
 * than to the outer Column.
 */
package com.belrozo.videobox.billing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import us.zoom.proguard.SubscriptionDetailUiState
import us.zoom.videomeetings.R

/**
 * Content of the subscription detail screen: a header row with a back button and a title,
 * followed by a vertically scrollable constraint layout holding the plan details.
 */
@Composable
internal fun SubscriptionDetailScreenBLambda(
    onUiStateChanged: State<SubscriptionDetailUiState>,
    headerHeight: Dp,
    onBackPressed: () -> Unit,
    normalMargin: Dp,
    bigMargin24dp: Dp,
    onSubscribeClicked: () -> Unit,
    isFreeTrial: Boolean,
    bigMargin: Dp,
    onCallApi: () -> Unit,
    modifier: Modifier,
    onMonthlyClicked: () -> Unit,
    onAnnualClicked: () -> Unit
) {
    // Reading the selection once keeps the title and the plan section in agreement. Reading
    // State.value during composition also makes this function recompose whenever the state
    // changes.
    val isPrimaryPlanSelected = onUiStateChanged.value.isPrimaryPlanSelected()
    Column {
        Row(
            modifier = Modifier
                .height(headerHeight)
                .fillMaxWidth()
                .background(colorResource(R.color.zm_v1_gray_F500)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBackPressed) {
                // A null contentDescription gives accessibility services no label for the back
                // arrow.
                Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null)
            }
            // The end padding equals the header height so the title stays centered next to the back button.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 0.dp, top = 0.dp, end = headerHeight),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The free trial title is shown when the selected plan offers a trial period.
                val title = if (isPrimaryPlanSelected) {
                    // Only a trial count strictly above zero picks the trial title; zero or a
                    // negative count falls back to the standard title. For example, if the primary
                    // plan is selected with a count of 7, the free trial string is shown and the
                    // secondary count is never read.
                    if (onUiStateChanged.value.getPrimaryPlanTrialCount() > 0) {
                        stringResource(R.string.zm_subscription_plan_free_trial_738041)
                    } else {
                        stringResource(R.string.zm_subscription_title_378649)
                    }
                } else {
                    // The secondary plan's trial count is checked only when the primary plan is
                    // not selected.
                    if (onUiStateChanged.value.getSecondaryPlanTrialCount() > 0) {
                        stringResource(R.string.zm_subscription_plan_free_trial_738041)
                    } else {
                        stringResource(R.string.zm_subscription_title_378649)
                    }
                }
                // The explicit 18.sp takes precedence over the font size in titleMedium, while the
                // style's other attributes still apply.
                Text(
                    text = title,
                    color = colorResource(R.color.zm_v1_white),
                    fontSize = 18.sp,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        }
        // The remembered scroll state keeps the scroll position across recompositions.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            ConstraintLayout(modifier = Modifier.fillMaxSize()) {
                // The arguments are positional, and several of them share the types Dp and () ->
                // Unit. Their order must match the callee's parameter list, because a swapped pair
                // still compiles.
                SubscriptionDetailPlans(
                    normalMargin,
                    bigMargin24dp,
                    onSubscribeClicked,
                    isFreeTrial,
                    onUiStateChanged,
                    bigMargin,
                    onCallApi,
                    modifier,
                    onMonthlyClicked,
                    onAnnualClicked,
                    isPrimaryPlanSelected
                )
            }
        }
    }
}
