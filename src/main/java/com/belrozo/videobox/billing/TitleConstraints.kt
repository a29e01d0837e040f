/*
 * Places a layout item below colTitle with a gap of bigMargin24dp, inset by normalMargin at start
 * and end, filling the width between those insets with its height taken from its content.
 */
package com.belrozo.videobox.billing

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class TitleConstraints(private val colTitle: ConstrainedLayoutReference, private val bigMargin24dp: Float,
                                private val normalMargin: Float)
    : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        // The gap is whatever Float bigMargin24dp holds, converted to dp here; the name does not
        // fix it at 24.
        constrainAs.top.linkTo(this.colTitle.bottom, this.bigMargin24dp.dp)
        constrainAs.start.linkTo(constrainAs.parent.start, this.normalMargin.dp)
        constrainAs.end.linkTo(constrainAs.parent.end, this.normalMargin.dp)
        constrainAs.width = Dimension.fillToConstraints
        constrainAs.height = Dimension.wrapContent
    }
}
