/*
 * Chooses the body of the subscription detail screen from the current SubscriptionUiState: a
 * loading view, an error message, or the plan selection. The loading check runs first, so a state
 * reporting both loading and error shows the loading view. The error branch builds a padded column
 * node by hand and puts the error string in it, while the other two branches hand their work to
 * showLoadingContent and SelectPlans with flag values derived from dirty.
 */
package com.belrozo.videobox.billing

import E.b_2
import E.g_2
import E.j_2
import L0.x_2
import S0.i_2
import Z.d0_2
import Z.k1_2
import androidx.compose.foundation.layout.n_2
import androidx.compose.foundation.layout.q_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.d_2
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import c0.I0_2
import c0.Y0_2
import c0.b1_2
import motion.h_2
import us.zoom.proguard.ComposeNodeSetup
import us.zoom.proguard.CompositeKeyHashUpdate
import us.zoom.proguard.MaterializedContent
import us.zoom.proguard.SubscriptionUiState
import us.zoom.videomeetings.R

internal class SubscriptionDetailContentLambda(
    private val onUiStateChanged: Y0_2<SubscriptionUiState>,
    private val onCallApi: gd.a_2<Unit>,
    private val dirty: Int,
    private val modifier: Modifier,
    private val normalMargin: Float,
    private val onMonthlyClicked: gd.a_2<Unit>,
    private val onAnnualClicked: gd.a_2<Unit>,
    private val onSubscribeClicked: gd.a_2<Unit>
) : gd.o_2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, i: Int) {
        // Nothing is emitted when this bit test on i passes and composer.d() returns true; only
        // composer.n() runs.
        if ((i and 0xb) == 2 && composer.d()) {
            composer.n()
            return
        }
        if (d_2.H()) {
            d_2.P(
                1025242364, i, -1,
                "com.belrozo.videobox.billing.SubscriptionDetailScreenB.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SubscriptionDetailScreenB.kt:347)"
            )
        }
        if (onUiStateChanged.getValue().isLoading()) {
            composer.M(494105867)
            // onCallApi is passed on with the loading content, and the flags keep only bits 4–6 of
            // dirty plus 6; for dirty 0x35 that is 0x30 or 6 = 0x36.
            showLoadingContent(
                k0.d_2.b(composer, -784234687, true, LoadingContentLambda(modifier)),
                onCallApi,
                composer,
                (dirty and 0x70) or 6
            )
            composer.W()
        } else if (onUiStateChanged.getValue().isError()) {
            composer.M(494106847)
            // The padding arguments are normalMargin, 0, normalMargin, 0 in that order, and each 0
            // is passed through h_2.m first.
            val column = q_2.f(modifier, 0.0f, 1, null)
            val start = normalMargin
            val verticalPadding = 0f
            val paddedModifier = n_2.l(column, start, h_2.m(verticalPadding), normalMargin, h_2.m(verticalPadding))
            val verticalArrangement = b_2.a.b()
            val horizontalAlignment = Alignment.a.g()
            composer.M(-483455358)
            val columnMeasure = g_2.a(verticalArrangement, horizontalAlignment, composer, 54)
            composer.M(-1323940314)
            val compositeKeyHash = c0.g_2.a(composer, 0)
            val localMap = composer.g()
            val nodeFactory = N0.g_2.X2
            val nodeConstructor = nodeFactory.a()
            val materializer = x_2.b(paddedModifier)
            // c0.g_2.c() is called only when composer.A() returns null, and the node setup
            // continues afterwards either way.
            if (composer.A() == null) {
                c0.g_2.c()
            }
            composer.l()
            // nodeConstructor is handed to composer.K only when y() is true; otherwise
            // composer.h() runs instead.
            if (composer.y()) {
                composer.K(nodeConstructor)
            } else {
                composer.h()
            }
            // Writes the measure policy and locals into the new layout node
            val updater = b1_2.a(composer)
            val setCompositeKeyHash = ComposeNodeSetup.setUp(nodeFactory, updater, columnMeasure, updater, localMap)
            // The key-hash update runs when updater.y() is true or the value from updater.N()
            // differs from compositeKeyHash, so an unchanged hash with y() false skips it.
            if (updater.y() || updater.N() != compositeKeyHash) {
                CompositeKeyHashUpdate.update(compositeKeyHash, updater, compositeKeyHash, setCompositeKeyHash)
            }
            MaterializedContent.emit(0, materializer, I0_2.a(I0_2.b(composer)), composer, 2058660585)
            val columnScope = j_2.a
            // Only the error string and the text style from d0_2 are set here; the remaining
            // arguments are null or zero.
            k1_2.b(
                i_2.a(R.string.zm_subscription_error_message_287238, composer, 0),
                null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                d0_2.a.c(composer, d0_2.b).b(), composer, 0, 0, 65534
            )
            composer.W()
            composer.j()
            composer.W()
            composer.W()
            composer.W()
        } else {
            composer.M(494107627)
            // The flags keep bits 1–3 and 7–9 of dirty, move bits 10–12 down to 4–6, and move bits
            // 13–15 down to 10–12; for dirty 0x2000, (0x2000 shr 3) and 0x1c00 gives 0x400.
            SelectPlans(
                onUiStateChanged,
                onMonthlyClicked,
                onAnnualClicked,
                onSubscribeClicked,
                composer,
                ((dirty shr 3) and 0x1c00) or ((dirty and 0xe) or ((dirty shr 6) and 0x70) or (dirty and 0x380))
            )
            composer.W()
        }
        if (d_2.H()) {
            d_2.O()
        }
    }
}
