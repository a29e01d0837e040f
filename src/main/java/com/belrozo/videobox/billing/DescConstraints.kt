package com.belrozo.videobox.billing

import kotlin.jvm.functions.Function1
import m1.e_2
import m1.f_2
import m1.s_2
import m1.z_2

internal class DescConstraints(private val normalMargin: Float, private val colDesc: f_2, private val itemHeight: Float)
    : Function1<e_2, Unit> {
    override fun invoke(constrainAs: e_2) {
        z_2.a_2.a(constrainAs.f(), constrainAs.e().d(), normalMargin, 0.0f, 4, null)
        m1.u_2.a_2.a(constrainAs.g(), colDesc.a(), normalMargin, 0.0f, 4, null)
        z_2.a_2.a(constrainAs.c(), constrainAs.e().b(), normalMargin, 0.0f, 4, null)
        val dimension = s_2.a_5
        constrainAs.i(dimension.a())
        constrainAs.h(dimension.c(itemHeight))
    }
}
