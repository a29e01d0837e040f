package com.belrozo.videobox.billing

import kotlin.jvm.functions.Function1
import m1.e_2
import m1.f_2
import m1.s_2
import m1.z_2

internal class TitleConstraints(private val colTitle: f_2, private val bigMargin24dp: Float,
                                private val normalMargin: Float)
    : Function1<e_2, Unit> {
    override fun invoke(constrainAs: e_2) {
        m1.u_2.a_2.a(constrainAs.g(), this.colTitle.a(), this.bigMargin24dp, 0.0f, 4, null)
        z_2.a_2.a(constrainAs.f(), constrainAs.e().d(), this.normalMargin, 0.0f, 4, null)
        z_2.a_2.a(constrainAs.c(), constrainAs.e().b(), this.normalMargin, 0.0f, 4, null)
        val dimension = s_2.a_5
        constrainAs.i(dimension.a())
        constrainAs.h(dimension.b())
    }
}
