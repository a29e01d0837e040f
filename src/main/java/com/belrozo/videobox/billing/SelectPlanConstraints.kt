package com.belrozo.videobox.billing

import kotlin.jvm.functions.Function1
import m1.e_2
import m1.f_2
import m1.s_2
import m1.z_2

internal class SelectPlanConstraints(
    private val vwSelectPlan: f_2,
    private val colDesc: f_2,
    private val normalMargin: Float
) : Function1<e_2, Unit> {
    override fun invoke(constrainAs: e_2) {
        m1.u_2.a_2.a(constrainAs.g(), this.vwSelectPlan.a(), 0.0f, 0.0f, 6, null)
        m1.u_2.a_2.a(constrainAs.b(), this.colDesc.e(), 0.0f, 0.0f, 6, null)
        z_2.a_2.a(constrainAs.f(), constrainAs.e().d(), this.normalMargin, 0.0f, 4, null)
        z_2.a_2.a(constrainAs.c(), constrainAs.e().b(), this.normalMargin, 0.0f, 4, null)
        val dimension = s_2.a_5
        constrainAs.i(dimension.a())
        constrainAs.h(dimension.b())
    }
}
