/*
 * Stacks the annual row above the monthly row. Each row sits in a clickable Box that forwards taps
 * to onAnnualClicked or onMonthlyClicked and sets an accessibility state description from
 * isAnnualSelected. Selection is held by the caller and only reflected here, so the click
 * callbacks must change isAnnualSelected for the checkmark and descriptions to move. Because the
 * checkmarks' semantics are cleared, these descriptions are what assistive services announce.
 */
package com.belrozo.videobox.billing

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstraintLayout
import us.zoom.proguard.SubscriptionUiState
import us.zoom.videomeetings.R

@Composable
fun SelectPlansContent(
    onUiStateChanged: State<SubscriptionUiState>,
    stateSelected: String,
    stateNotSelected: String,
    month: String,
    annual: String,
    discount: String,
    isAnnualSelected: Boolean,
    normalMargin: Dp,
    smallMargin: Dp,
    onAnnualClicked: () -> Unit,
    onMonthlyClicked: () -> Unit,
    onSubscribeClicked: () -> Unit
) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .padding(dimensionResource(R.dimen.zm_margin_medium)) // Set padding for the entire layout
    ) {
        // The Column stacks the two Boxes in order: annual first, then monthly.
        Column {
            Box(
                modifier = Modifier
                    .clickable(onClick = onAnnualClicked)
                    .semantics {
                        // The annual Box reports stateSelected when the flag is true, for example
                        // "selected" against "not selected" for the monthly Box.
                        stateDescription = if (isAnnualSelected) stateSelected else stateNotSelected
                    }
            ) {
                // The State object itself is passed down, so only the annual row reads the monthly
                // price.
                ConstraintLayoutContentAnnual(
                    annual = annual,
                    discount = discount,
                    onUiStateChanged = onUiStateChanged,
                    isAnnualSelected = isAnnualSelected,
                    normalMargin = normalMargin,
                    smallMargin = smallMargin
                )
            }

            Box(
                modifier = Modifier
                    .clickable(onClick = onMonthlyClicked)
                    .semantics {
                        // This is the mirror of the annual test, so the two Boxes always report
                        // opposite states.
                        stateDescription = if (!isAnnualSelected) stateSelected else stateNotSelected
                    }
            ) {
                // The monthly row receives no subscription state and depends only on month, the
                // flag and normalMargin.
                ConstraintLayoutContentMonthly(
                    month = month,
                    isAnnualSelected = isAnnualSelected,
                    normalMargin = normalMargin
                )
            }
        }
    }
}
