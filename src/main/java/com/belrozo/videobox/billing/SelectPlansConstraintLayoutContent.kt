/*
 * Composes a subscription plan picker inside an outer ConstraintLayout scope: a title, an annual
 * card, a monthly card and a subscribe button, each pinned with constrainAs to refs created in the
 * same pass. The selection flag from the shared UI state decides which card gets a primary border,
 * which card is clickable, and whether the button is enabled. Each card hosts its own nested
 * ConstraintLayout, assembled by hand from a Measurer, a scope and a measure policy. The outer
 * helper hash is sampled before reset and compared at the end, so the parent can be told to
 * re-measure.
 */
package com.belrozo.videobox.billing

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MultiMeasureLayout
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.rememberConstraintLayoutMeasurePolicy
import us.zoom.proguard.SubscriptionUiState
import us.zoom.videomeetings.R

/**
 * Built by the enclosing layout with its scope and helper-change callback. The three click
 * callbacks go straight to the cards and the button, and the two state strings only feed the
 * cards' semantics objects.
 */
class SelectPlansConstraintLayoutContent(
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val onUiStateChanged: State<SubscriptionUiState>,
    private val stateSelected: String,
    private val stateNotSelected: String,
    private val onAnnualClicked: () -> Unit,
    private val onMonthlyClicked: () -> Unit,
    private val onSubscribeClicked: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // Sampled before reset so that the end of invoke can tell whether this pass changed the
        // helpers.
        val helpersHash = scope.helpersHashCode
        // Clearing the scope first lets createRefs hand out a fresh set of four refs on each
        // composition instead of adding to the previous ones.
        scope.reset()
        // The four refs link the children to each other: for example, the title constraints take
        // refAnnual, and the subscribe constraints take refMonthly.
        val (refTitle, refAnnual, refMonthly, refSubscribe) = scope.createRefs()
        // Dimensions resolved once here are shared by the corner shapes, the constraint objects
        // and the nested cards.
        val dimenSmall = dimensionResource(R.dimen.zm_margin_small)
        val dimenNormal = dimensionResource(R.dimen.zm_margin_normal)
        val dimen32dp = dimensionResource(R.dimen.zm_margin_32dp)
        val dimenItemHeight = dimensionResource(R.dimen.zm_item_height_normal)
        // Reading value during composition subscribes this function to the state, so a new
        // SubscriptionUiState recomposes the picker.
        val uiState = onUiStateChanged.value
        val discountRate = TextFieldStyles.discountPercent(uiState.annualPrice, uiState.monthlyPrice)
        // The discount number is formatted into the string resource, and a percent sign is
        // appended after it.
        val discountText = stringResource(R.string.zm_subscription_btn_pro_discount_287238, discountRate) + "%"
        // Read again for the selection flag; within one composition it comes from the same state
        // object as uiState.
        val uiState2 = onUiStateChanged.value
        val isAnnualSelected = uiState2.isAnnualSelected
        val annualText = stringResource(R.string.zm_subscription_annual_501873)
        val monthlyText = stringResource(R.string.zm_subscription_monthly_501873)
        // Remembered by its inputs, so the constraint object is recreated only when refAnnual or
        // the normal margin changes.
        val titleTopBounds = remember(refAnnual, dimenNormal) {
            SelectPlansTitleBoundsLambda(refAnnual, dimenNormal)
        }
        val titleModifier = with(scope) { Modifier.constrainAs(refTitle, titleTopBounds) }
        Column(
            modifier = titleModifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            content = {
                val periodTitle = stringResource(R.string.zm_subscription_period_title_738041, *arrayOf<Any>())
                Text(
                    text = periodTitle,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        )
        // Keyed on the selection and both state strings, so the card's semantics properties follow
        // a change of selection.
        val annualClickModifier = remember(isAnnualSelected, stateSelected, stateNotSelected) {
            SelectPlansAnnualLambda(isAnnualSelected, stateSelected, stateNotSelected)
        }
        // mergeDescendants makes the card and its nested texts a single accessibility node.
        val annualSemantics = Modifier.semantics(mergeDescendants = true, properties = annualClickModifier)
        // A selected annual card gets a one-dp primary border and no click handler, and it is
        // constrained against refTitle and refMonthly. An unselected annual card drops the border,
        // becomes clickable with onAnnualClicked, and is constrained from refMonthly alone.
        val annualBaseModifier = if (isAnnualSelected) {
            val annualTopBounds = remember(refTitle, refMonthly, dimenNormal) {
                SelectPlansAnnualBoundsLambda(refTitle, refMonthly, dimenNormal)
            }
            with(scope) { annualSemantics.constrainAs(refAnnual, annualTopBounds) }
                .background(
                    color = MaterialTheme.colorScheme.surface,
                    shape = RoundedCornerShape(dimenSmall)
                )
                .border(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.primary,
                    shape = RoundedCornerShape(dimenSmall)
                )
        } else {
            val annualTopBounds = remember(refMonthly, dimenNormal) {
                SelectPlansAnnualUnselectedLambda(refMonthly, dimenNormal)
            }
            with(scope) { annualSemantics.constrainAs(refAnnual, annualTopBounds) }
                .background(
                    color = MaterialTheme.colorScheme.surface,
                    shape = RoundedCornerShape(dimenSmall)
                )
                .clickable(onClick = onAnnualClicked)
        }
        // The card body is a full-width, fixed 64dp-high nested ConstraintLayout wired by hand: a
        // remembered Measurer, its own scope, a remeasure flag, and the measure policy built from
        // them. The Measurer is exposed through ConstraintLayoutSemantics, and the policy's helper
        // callback is handed to the annual content.
        Column(
            modifier = annualBaseModifier,
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            content = {
                val innerModifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.zm_margin_64dp))
                val helperState = remember { Measurer() }
                val layoutScope = remember { ConstraintLayoutScope() }
                val remeasureRequester = remember { mutableStateOf(false) }
                val (measurePolicy, onLayoutHelpersChanged) = rememberConstraintLayoutMeasurePolicy(
                    257, layoutScope, remeasureRequester, helperState
                )
                MultiMeasureLayout(
                    modifier = innerModifier.semantics(properties = ConstraintLayoutSemantics(helperState)),
                    content = {
                        SelectPlansAnnualContent(
                            layoutScope,
                            onLayoutHelpersChanged,
                            isAnnualSelected,
                            dimenNormal,
                            onUiStateChanged,
                            annualText,
                            dimenSmall,
                            discountText
                        )()
                    },
                    measurePolicy = measurePolicy
                )
            }
        )
        // Uses the same keys as the annual semantics, so both cards' semantics update together
        // when the selection flips.
        val monthlyClickModifier = remember(isAnnualSelected, stateSelected, stateNotSelected) {
            SelectPlansMonthlyLambda(isAnnualSelected, stateSelected, stateNotSelected)
        }
        val monthlySemantics = Modifier.semantics(mergeDescendants = true, properties = monthlyClickModifier)
        // Mirrors the annual branch: when monthly is chosen (isAnnualSelected false), the card is
        // bordered and not clickable; otherwise it is clickable with onMonthlyClicked. Both
        // branches constrain against refAnnual and refSubscribe.
        val monthlyBaseModifier = if (!isAnnualSelected) {
            val monthlyTopBounds = remember(refAnnual, dimenNormal, refSubscribe) {
                SelectPlansMonthlyUnselectedLambda(refAnnual, dimenNormal, refSubscribe)
            }
            with(scope) { monthlySemantics.constrainAs(refMonthly, monthlyTopBounds) }
                .background(
                    color = MaterialTheme.colorScheme.surface,
                    shape = RoundedCornerShape(dimenSmall)
                )
                .border(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.primary,
                    shape = RoundedCornerShape(dimenSmall)
                )
        } else {
            val monthlyTopBounds = remember(refAnnual, dimenNormal, refSubscribe) {
                SelectPlansMonthlySelectedLambda(refAnnual, dimenNormal, refSubscribe)
            }
            with(scope) { monthlySemantics.constrainAs(refMonthly, monthlyTopBounds) }
                .background(
                    color = MaterialTheme.colorScheme.surface,
                    shape = RoundedCornerShape(dimenSmall)
                )
                .clickable(onClick = onMonthlyClicked)
        }
        // Uses the same hand-built nested layout as the annual card, but its semantics come from
        // MonthlyConstraintLayoutSemantics, and its content gets the monthly text without the
        // discount text.
        Column(
            modifier = monthlyBaseModifier,
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            content = {
                val innerModifier = Modifier
                    .fillMaxWidth()
                    .height(dimensionResource(R.dimen.zm_margin_64dp))
                val helperState = remember { Measurer() }
                val layoutScope = remember { ConstraintLayoutScope() }
                val remeasureRequester = remember { mutableStateOf(false) }
                val (measurePolicy, onLayoutHelpersChanged) = rememberConstraintLayoutMeasurePolicy(
                    257, layoutScope, remeasureRequester, helperState
                )
                MultiMeasureLayout(
                    modifier = innerModifier.semantics(properties = MonthlyConstraintLayoutSemantics(helperState)),
                    content = {
                        SelectPlansMonthlyContent(
                            layoutScope,
                            onLayoutHelpersChanged,
                            isAnnualSelected,
                            dimenNormal,
                            monthlyText,
                            onUiStateChanged
                        )()
                    },
                    measurePolicy = measurePolicy
                )
            }
        )
        // The button's constraints are built from refMonthly, the normal and 32dp margins, and the
        // normal item height, and they are rebuilt only when one of these changes.
        val subscribeModifier = remember(dimenNormal, refMonthly, dimen32dp, dimenItemHeight) {
            SelectPlansSpacingLambda(dimenNormal, refMonthly, dimen32dp, dimenItemHeight)
        }
        val subscribePadding = with(scope) { Modifier.constrainAs(refSubscribe, subscribeModifier) }
        // The container color follows the same selection flag that sets the button's enabled state
        // below.
        val subscribeColors = if (isAnnualSelected) {
            ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
        } else {
            ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.onPrimary)
        }
        // The button is enabled only while annual is selected, so onSubscribeClicked cannot fire
        // from the monthly choice. Its content invokes SelectPlansSubscribeContent with the
        // button's RowScope as the receiver.
        Button(
            onClick = onSubscribeClicked,
            modifier = subscribePadding,
            enabled = isAnnualSelected,
            shape = RoundedCornerShape(dimenNormal),
            colors = subscribeColors,
            content = { SelectPlansSubscribeContent(isAnnualSelected)(this) }
        )
        // Let the enclosing layout re-measure when the set of helpers changed in this pass
        if (scope.helpersHashCode != helpersHash) {
            onHelpersChanged()
        }
    }
}
