/*
 * Passes each received semantics value, together with the stored measurer, to m1.y_2.a.
 */
package com.belrozo.videobox.billing

import U0.y_2
import kotlin.jvm.functions.Function1
import m1.w_2

class ConstraintSemanticsLambda(
    private val measurer: w_2
) : Function1<y_2, Unit> {
    override fun invoke(semantics: y_2) {
        m1.y_2.a(semantics, this.measurer)
    }
}
