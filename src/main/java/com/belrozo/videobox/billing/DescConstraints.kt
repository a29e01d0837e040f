/*
 * Places a layout item directly below colDesc, inset by normalMargin on the top, start and end,
 * with a fixed height of itemHeight dp.
 */
package com.belrozo.videobox.billing

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class DescConstraints(private val normalMargin: Float, private val colDesc: ConstrainedLayoutReference, private val itemHeight: Float)
    : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start, normalMargin.dp)
        constrainAs.top.linkTo(colDesc.bottom, normalMargin.dp)
        constrainAs.end.linkTo(constrainAs.parent.end, normalMargin.dp)
        // With normalMargin 16 in a 360 dp wide parent, fillToConstraints gives a width of 360 −
        // 16 − 16 = 328 dp.
        constrainAs.width = Dimension.fillToConstraints
        constrainAs.height = Dimension.value(itemHeight.dp)
    }
}
