/*
 * Produces the label of the subscribe button. It picks a string from whether the annual plan is
 * selected and whether that plan offers trial days in the current SubscriptionUiState, then draws
 * it with k1_2.b in white, passing 17 through w_2.f as the font size along with a fixed weight and
 * alignment. The state is read through onUiStateChanged each time invoke runs, so the label
 * follows the latest value.
 */
package com.belrozo.videobox.billing

import E.H_2
import S0.i_2
import Z.d0_2
import Z.k1_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.d_2
import b1.A_2
import c0.Y0_2
import gd.p_2
import i1.j_2
import motion.w_2
import us.zoom.proguard.SubscriptionUiState
import us.zoom.videomeetings.R

internal class SubscribeButtonText(
    private val isAnnualSelected: Boolean,
    private val onUiStateChanged: Y0_2<SubscriptionUiState>
) : p_2<H_2, Composer, Int, Unit> {
    override fun invoke(buttonScope: H_2, composer: Composer, i: Int) {
        // All text selection and drawing is skipped when this bit test on i passes and
        // composer.d() returns true.
        if ((i and 0x51) == 16 && composer.d()) {
            composer.n()
            return
        }
        if (d_2.H()) {
            d_2.P(
                -1756635494, i, -1,
                "com.belrozo.videobox.billing.SubscriptionDetailScreenB.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SubscriptionDetailScreenB.kt:621)"
            )
        }
        val text: String
        // Only the selected plan's trial count matters: with isAnnualSelected true,
        // annualTrialDays 7 gives the free-trial label and 0 gives the upgrade label, whatever
        // monthlyTrialDays holds.
        if (isAnnualSelected) {
            composer.M(494121472)
            // Zero and negative trial counts both fall through to the upgrade label.
            if (onUiStateChanged.getValue().annualTrialDays() > 0) {
                composer.M(494121562)
                text = i_2.b(R.string.zm_subscription_start_free_trial_501873, arrayOf<Any>(), composer, 64)
                composer.W()
            } else {
                composer.M(494121830)
                text = i_2.a(R.string.zm_subscription_upgrade_now_501873, composer, 0)
                composer.W()
            }
            composer.W()
        } else {
            composer.M(494121929)
            if (onUiStateChanged.getValue().monthlyTrialDays() > 0) {
                composer.M(494122020)
                text = i_2.b(R.string.zm_subscription_start_free_trial_501873, arrayOf<Any>(), composer, 64)
                composer.W()
            } else {
                composer.M(494122289)
                text = i_2.a(R.string.zm_subscription_upgrade_now_501873, composer, 0)
                composer.W()
            }
            composer.W()
        }

        val textStyle = d0_2.a.c(composer, d0_2.b).b()
        val textAlign = j_2.b.a()
        val fontSize = w_2.f(17)
        val fontWeight = A_2.B.a()
        k1_2.b(
            text, null, S0.a_2.a(R.color.zm_v1_white, composer, 0), fontSize, null, fontWeight, null, 0L, null,
            j_2.h(textAlign), 0L, 0, false, 0, 0, null, textStyle, composer, 199680, 0, 64978
        )
        if (d_2.H()) {
            d_2.O()
        }
    }
}
