/*
 * Builds the ConstraintLayout rules for an element that spans the parent's width inside
 * normalMargin and sits directly above annualRef.
 */
package com.belrozo.videobox.billing

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

/**
 * normalMargin is read as dp: 16f gives 16.dp at start, at end and as the gap above annualRef.
 */
internal fun selectPlansAnnualConstraints(annualRef: ConstrainedLayoutReference, normalMargin: Float): ConstrainScope.() -> Unit = {
    top.linkTo(parent.top)
    bottom.linkTo(annualRef.top, normalMargin.dp)
    start.linkTo(parent.start, normalMargin.dp)
    end.linkTo(parent.end, normalMargin.dp)
    width = Dimension.fillToConstraints
    height = Dimension.wrapContent
}
