/*
 * Builds constraints placing an element vertically between titleRef and monthlyRef, stretched
 * across the parent's width inside normalMargin.
 */
package com.belrozo.videobox.billing

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

/**
 * With both vertical links set, a wrapContent element is centered between titleRef and monthlyRef.
 */
internal fun selectPlansMonthlyTitleConstraints(
    titleRef: ConstrainedLayoutReference,
    monthlyRef: ConstrainedLayoutReference,
    normalMargin: Float
): ConstrainScope.() -> Unit = {
    top.linkTo(titleRef.bottom)
    bottom.linkTo(monthlyRef.top)
    start.linkTo(parent.start, normalMargin.dp)
    end.linkTo(parent.end, normalMargin.dp)
    width = Dimension.fillToConstraints
    height = Dimension.wrapContent
}
