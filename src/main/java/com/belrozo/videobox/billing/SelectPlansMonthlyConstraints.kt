/*
 * Builds constraints placing an element under the parent top and above monthlyRef, spanning the
 * width between normalMargin insets.
 */
package com.belrozo.videobox.billing

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

/**
 * Unlike the annual variant, the bottom link has no gap, so the element touches monthlyRef.
 */
internal fun selectPlansMonthlyConstraints(monthlyRef: ConstrainedLayoutReference, normalMargin: Float): ConstrainScope.() -> Unit = {
    top.linkTo(parent.top)
    bottom.linkTo(monthlyRef.top)
    start.linkTo(parent.start, normalMargin.dp)
    end.linkTo(parent.end, normalMargin.dp)
    width = Dimension.fillToConstraints
    height = Dimension.wrapContent
}
