package com.belrozo.videobox.billing

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

/**
 * The receiver Float is both the end margin and, in dp, the width.
 */
internal fun Float.selectPlansAnnualOnlyConstraints(): ConstrainScope.() -> Unit = {
    end.linkTo(parent.end, this@selectPlansAnnualOnlyConstraints.dp)
    top.linkTo(parent.top)
    bottom.linkTo(parent.bottom)
    width = Dimension.value(this@selectPlansAnnualOnlyConstraints.dp)
    height = Dimension.fillToConstraints
}
