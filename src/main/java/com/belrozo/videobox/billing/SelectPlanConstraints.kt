/*
 * Places a layout item vertically between the bottom of vwSelectPlan and the top of colDesc, inset
 * horizontally by normalMargin, with its height taken from its content.
 */
package com.belrozo.videobox.billing

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class SelectPlanConstraints(
    private val vwSelectPlan: ConstrainedLayoutReference,
    private val colDesc: ConstrainedLayoutReference,
    private val normalMargin: Float
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(this.vwSelectPlan.bottom)
        // With both vertical edges linked and a wrapContent height, ConstraintLayout centres the
        // item in the gap between the two anchors, and no vertical margin is added on either side.
        constrainAs.bottom.linkTo(this.colDesc.top)
        constrainAs.start.linkTo(constrainAs.parent.start, this.normalMargin.dp)
        constrainAs.end.linkTo(constrainAs.parent.end, this.normalMargin.dp)
        constrainAs.width = Dimension.fillToConstraints
        constrainAs.height = Dimension.wrapContent
    }
}
