/*
 * Draws the annual plan row of a plan picker. A 28 dp checkmark appears only while the annual plan
 * is selected. Beside it is a column holding the plan title, a gradient discount badge, and a line
 * that joins the annual period label to the monthly price from the shared subscription state. The
 * caller supplies the selection flag and margins. Because monthlyPrice is read from
 * onUiStateChanged.value during composition, a new state value recomposes this row. Every text is
 * one line with an ellipsis, and the checkmark carries no semantics, so the enclosing Box's state
 * description announces the selection.
 */
package com.belrozo.videobox.billing

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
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
import us.zoom.proguard.SubscriptionUiState
import us.zoom.videomeetings.R

@Composable
inline fun ConstraintLayoutContentAnnual(
    annual: String,
    discount: String,
    onUiStateChanged: State<SubscriptionUiState>,
    isAnnualSelected: Boolean,
    normalMargin: Dp,
    smallMargin: Dp
) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .padding(dimensionResource(R.dimen.zm_margin_medium)) // Set padding for the entire layout
    ) {
        // Both references are created on every composition, even when the checkmark is not drawn;
        // a reference that is never attached constrains nothing.
        val (checkmark, details) = createRefs()

        // When isAnnualSelected is false, no Image is emitted at all, so the row shows only its
        // text column.
        if (isAnnualSelected)
        {
            // Image
            Image(
                painter = painterResource(id = R.drawable.ic_subscriptiopn_checkmark),
                contentDescription = null,
                modifier = Modifier
                    .constrainAs(checkmark) {
                        // The start edge is offset by normalMargin from the parent's start.
                        start.linkTo(parent.start, margin = normalMargin)
                        // Linking both top and bottom to the parent centres the checkmark
                        // vertically in the row.
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        // The fixed Dimension.value keeps the checkmark at 28 dp whatever the
                        // painter's intrinsic size is.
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
            // The title and the discount badge share one horizontal line.
            Row {
                // Horizontal padding only, so the title's baseline lines up with the badge text.
                Text(
                    text = annual,
                    modifier = Modifier
                        .padding(
                            start = dimensionResource(R.dimen.zm_margin_smallest),
                            top = 0.dp,
                            end = dimensionResource(R.dimen.zm_margin_smallest),
                            bottom = 0.dp
                        ),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
                )

                // Discount label with gradient background
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(smallMargin))
                        .background(
                            brush = Brush.horizontalGradient(
                                colors = listOf(
                                    colorResource(R.color.zm_v2_annual_save_gradient_color_left),
                                    colorResource(R.color.zm_v2_annual_save_gradient_color_right)
                                )
                            )
                        ) // Background with rounded corners
                        .padding(
                            start = smallMargin,
                            top = 0.dp,
                            end = smallMargin,
                            bottom = 0.dp
                        )
                ) {
                    // The badge text uses a fixed resource colour rather than the theme colour, so
                    // it stays readable on the gradient in any theme.
                    Text(
                        text = discount,
                        color = colorResource(R.color.zm_v2_annual_save_txt_color),
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            // Spreading an empty array passes no format arguments, so the resource string is
            // returned as stored.
            val yearlyPrice = stringResource(R.string.zm_subscription_period_annual_738041, *emptyArray<Any>())
            // Reading .value here subscribes this composition to the State, so a changed
            // monthlyPrice recomposes the line below.
            val monthlyPrice = onUiStateChanged.value.monthlyPrice
            val perMonth = stringResource(R.string.zm_subscription_monthly_price_501873, *emptyArray<Any>())
            // With yearlyPrice "A", monthlyPrice "5" and perMonth "B", this line reads "A (5B)". A
            // space comes only before the parenthesis, never between the price and perMonth.
            Text(
                text = "$yearlyPrice ($monthlyPrice$perMonth)",
                modifier = Modifier
                    .padding(start = dimensionResource(R.dimen.zm_margin_smallest)),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
