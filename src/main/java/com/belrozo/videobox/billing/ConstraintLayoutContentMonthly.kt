/*
 * Draws the monthly plan row of the plan picker, laid out like the annual row. A checkmark appears
 * only when the annual plan is not selected, beside a column with the plan name, a current-plan
 * label, and a second line taken from a string resource. The row takes no subscription state, so
 * its text changes only when month, the selection flag or the resources change.
 */
package com.belrozo.videobox.billing

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import us.zoom.videomeetings.R

@Composable
inline fun ConstraintLayoutContentMonthly(
    month: String,
    isAnnualSelected: Boolean,
    normalMargin: Dp
) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .padding(dimensionResource(R.dimen.zm_margin_medium)) // Set padding for the entire layout
    ) {
        // Both references are created every time; only details is always attached.
        val (checkmark, details) = createRefs()

        // This is the inverse of the annual row's test, so for any given isAnnualSelected exactly
        // one of the two rows draws the checkmark.
        if (!isAnnualSelected) {
            // Image
            Image(
                painter = painterResource(id = R.drawable.ic_subscriptiopn_checkmark),
                contentDescription = null,
                modifier = Modifier
                    .constrainAs(checkmark) {
                        // The checkmark is offset by normalMargin from the parent's start edge.
                        start.linkTo(parent.start, margin = normalMargin)
                        // Top and bottom links to the parent centre the checkmark vertically.
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        // The checkmark is fixed at 28 dp square, matching the annual row's
                        // checkmark.
                        width = Dimension.value(28.dp) // Set image size (width and height)
                        height = Dimension.value(28.dp)
                    }
                    .clearAndSetSemantics { }
            )
        }

        // Column for text elements
        Column(
            modifier = Modifier.constrainAs(details) {
                // The column is pinned to the parent's top and offset from its start by
                // normalMargin.
                top.linkTo(parent.top)
                start.linkTo(parent.start, margin = normalMargin)
            },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // With month "M" and a current-plan label "L", the title reads "M (L)". Unlike the
            // annual title, it is padded on all four sides.
            Text(
                text = "$month (${stringResource(id = R.string.zm_subscription_period_current_plan_738041)})",
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.zm_margin_smallest)),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium
            )

            // This value is the resource string itself, read with no format arguments and no price
            // from any state.
            val monthlyPrice = stringResource(R.string.zm_subscription_monthly_price_501873, *emptyArray<Any>())
            // Only the start is padded, so this line lines up under the title's text.
            Text(
                text = monthlyPrice,
                modifier = Modifier
                    .padding(
                        start = dimensionResource(R.dimen.zm_margin_smallest),
                        top = 0.dp,
                        end = 0.dp,
                        bottom = 0.dp
                    ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
