/*
 * Draws a subscription plan screen inside the constraint scope held in `scope`: a plan selection
 * surface, a title column, a description card with five checkmark rows, a subscribe button and a
 * notice text hosted in an Android view. Each child takes its position from a reference obtained
 * from `scope.j()`, together with a constraints object that refers to sibling references and is
 * rebuilt only when its inputs change. Title, subtitle, button content and notice text all read
 * the `SubscriptionUiState` returned by `onUiStateChanged.getValue()`. The generic two-argument
 * `invoke` unpacks its arguments and delegates to the typed one. After all children are emitted,
 * `onHelpersChanged` runs if `scope.e()` no longer matches the value read at the start.
 */
package com.belrozo.videobox.billing

import E.b_2
import E.g_2

import L0.x_2

import S0.i_2

import Uc.O_2

import Z.S0_2
import Z.d0_2
import Z.k1_2

import android.content.Context

import androidx.compose.foundation.layout.n_2
import androidx.compose.foundation.layout.q_2
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt

import c0.I0_2
import c0.Y0_2
import c0.b1_2

import gd.a_2
import gd.o_2

import motion.h_2
import motion.w_2

import k0.d_2

import kotlin.jvm.internal.Lambda

import m1.l_2

import t0.e_2

import us.zoom.proguard.ColumnLayoutHelper
import us.zoom.proguard.ComposeLayoutInserter
import us.zoom.proguard.ComposeLayoutNodeSetter
import us.zoom.proguard.ComposeNodeUpdater
import us.zoom.proguard.RowLayoutHelper
import us.zoom.proguard.SubscriptionUiState
import us.zoom.videomeetings.R

import z.m_2

/**
 * Holds every value the screen needs for one call: three Float margins, the selection flags, the
 * click callbacks, the UI state holder and a base `modifier`. `dirty` is forwarded to the plan
 * surface content, and `isFreeTrial` goes only into the subscribe click handler.
 */
class SubscriptionDetailScreenBConstraintLayoutLambda(
    private val scope: l_2,
    private val changed: Int,
    private val onHelpersChanged: a_2,
    private val normalMargin: Float,
    private val bigMargin24dp: Float,
    private val onSubscribeClicked: a_2,
    private val isFreeTrial: Boolean,
    private val dirty: Int,
    private val onUiStateChanged: Y0_2,
    private val bigMargin: Float,
    private val onCallApi: a_2,
    private val modifier: Modifier,
    private val onMonthlyClicked: a_2,
    private val onAnnualClicked: a_2,
    private val isAnnualSelected: Boolean
) : Lambda<Any?>(2), o_2 {
    /**
     * Generic two-argument entry point. The first argument must be a `Composer` and the second any
     * `Number`, truncated with `toInt()`; other types throw `ClassCastException`. It returns
     * `O_2.a` once the typed overload finishes.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        invoke(o as Composer, (o1 as Number).toInt())
        return O_2.a
    }

    /**
     * Emits the children in a fixed order: surface, title column, card, button, notice. The
     * constraint lambdas created further down capture the references fetched at the top, so those
     * references must be read before any child is emitted.
     */
    operator fun invoke(composer: Composer, i: Int) {
        // `11` is binary 1011, so the test passes only when bit 1 is set and bits 0 and 3 are
        // clear. For example, i=2 gives 2 and may skip, while i=3 gives 3 and i=10 gives 10, so
        // neither skips. When the test passes and `composer.d()` is true, only `composer.n()` runs
        // and nothing is emitted.
        if ((i and 11) == 2 && composer.d()) {
            composer.n()
            return
        }
        // Read before `scope.f()` and before any child is emitted, so the check at the end of the
        // method compares against the state as it was when this call began.
        val helpersHashCode = scope.e()
        scope.f()
        // The five references are fetched in a fixed order: title, card, surface, button, notice.
        // Every constraint lambda below captures some of them.
        val refs = scope.j()
        val titleRef = refs.a()
        val cardRef = refs.b()
        val surfaceRef = refs.c()
        val buttonRef = refs.d()
        val noticeRef = refs.e()
        // One drawable id, reused as the leading icon in all five checkmark rows.
        val checkmarkIcon = R.drawable.zm_green_checkmarks
        val theme = d0_2.a
        val themeFlags = d0_2.b
        val surfaceColor = theme.a(composer, themeFlags).c()
        val modifierCompanion = Modifier.a_5

        // Plan selection surface
        composer.M(1157296644)
        val titleRefChangedForSurface = composer.r(titleRef)
        var surfaceConstraints = composer.N()
        if (titleRefChangedForSurface || surfaceConstraints === Composer.a.a()) {
            surfaceConstraints = PlanSurfaceConstraints(titleRef)
            composer.F(surfaceConstraints)
        }
        composer.W()
        // The surface uses the theme colour read above. Its content lambda gets the state holder,
        // the API callback, `dirty`, the base modifier, the margin and the three selection and
        // subscribe callbacks, so plan switching and subscribing start inside this surface.
        S0_2.a(scope.h(modifierCompanion, surfaceRef, surfaceConstraints as (Any?) -> Unit), null, surfaceColor, 0L, 0.0f, 0.0f, null,
            d_2.b(composer, 1025242364, true,
                PlanSurfaceContent(onUiStateChanged, onCallApi, dirty, modifier, normalMargin,
                    onMonthlyClicked, onAnnualClicked, onSubscribeClicked)), composer, 12582912, 122)

        // Title column
        val normalMarginDp = h_2.j(normalMargin)
        // The title constraints take the surface and card references plus `normalMargin`, so the
        // title is placed relative to both siblings. A change to any of those three rebuilds the
        // lambda.
        composer.M(1618982084)
        val surfaceOrCardChanged = composer.r(surfaceRef) or composer.r(cardRef)
        val titleConstraintsChanged = composer.r(normalMarginDp) or surfaceOrCardChanged
        var titleConstraints = composer.N()
        if (titleConstraintsChanged || titleConstraints === Composer.a.a()) {
            titleConstraints = TitleColumnConstraints(surfaceRef, cardRef, normalMargin)
            composer.F(titleConstraints)
        }
        composer.W()
        val titleModifier = scope.h(modifierCompanion, titleRef, titleConstraints as (Any?) -> Unit)
        val arrangement = b_2.a
        val topArrangement = arrangement.b()
        val alignment = Alignment.a
        val startAlignment = alignment.g()
        composer.M(-483455358)
        // Column policy with top arrangement and start alignment, which stacks the title and the
        // optional subtitle vertically from the top-left.
        val titleColumnPolicy = g_2.a(topArrangement, startAlignment, composer, 54)
        composer.M(-1323940314)
        val titleCompositeKey = c0.g_2.a(composer, 0)
        val titleLocals = composer.g()
        val nodeCompanion = N0.g_2.X2
        val titleNodeFactory = nodeCompanion.a()
        val titleContent = x_2.b(titleModifier)
        // Node setup used by every column and row here: `c0.g_2.c()` is called when `composer.A()`
        // is null, and then `composer.K` receives the node factory when `composer.y()` is true;
        // otherwise `composer.h()` runs instead.
        if (composer.A() == null) {
            c0.g_2.c()
        }
        composer.l()
        if (composer.y()) {
            composer.K(titleNodeFactory)
        } else {
            composer.h()
        }
        val titleUpdater = b1_2.a(composer)
        // The measure policy and locals are applied first. The composite key is written again only
        // when the updater reports `y()` or its stored `N()` differs from the key read above.
        val titleKeySetter = ComposeLayoutNodeSetter.update(nodeCompanion, titleUpdater, titleColumnPolicy, titleUpdater, titleLocals)
        if (titleUpdater.y() || titleUpdater.N() != titleCompositeKey) {
            ComposeNodeUpdater.updateCompositeKey(titleCompositeKey, titleUpdater, titleCompositeKey, titleKeySetter)
        }
        ComposeLayoutInserter.insertContent(0, titleContent, I0_2.a(I0_2.b(composer)), composer, 2058660585)
        val title: String
        // Title choice: an annual trial period above zero selects the trial title; zero or a
        // negative value selects the no-trial title.
        if ((onUiStateChanged.getValue() as SubscriptionUiState).getAnnualTrialPeriod() > 0) {
            composer.M(494108895)
            title = i_2.a(R.string.zm_subscription_plan_title_738041, composer, 0)
            composer.W()
        } else {
            composer.M(494109031)
            title = i_2.a(R.string.zm_subscription_plan_title_no_trail_738041, composer, 0)
            composer.W()
        }
        // Only top padding, equal to `normalMargin`, is applied; start, end and bottom are zero.
        val titleTextModifier = n_2.l(modifierCompanion, h_2.m(0.0f), normalMargin, h_2.m(0.0f), h_2.m(0.0f))
        val titleStyle = theme.c(composer, themeFlags).m()
        val overflowCompanion = i1.t_2.a
        // The title is limited to a single line, with the overflow mode from
        // `overflowCompanion.b()`.
        k1_2.b(title, titleTextModifier, 0L, 0L, null, null, null, 0L, null, null, 0L, overflowCompanion.b(), false, 1, 0, null, titleStyle, composer, 0, 3120, 55292)
        composer.M(792079133)
        // No subtitle is produced while the state is loading or after a load error, so the column
        // then holds only the title.
        if (!(onUiStateChanged.getValue() as SubscriptionUiState).isLoading() && !(onUiStateChanged.getValue() as SubscriptionUiState).hasLoadError()) {
            val subtitle: String
            // Four subtitle cases: annual with trial, annual without trial, monthly with trial,
            // and monthly without trial. Only the annual selection checks the annual trial period,
            // and only the monthly selection checks the monthly one.
            if (isAnnualSelected) {
                composer.M(494109679)
                if ((onUiStateChanged.getValue() as SubscriptionUiState).getAnnualTrialPeriod() > 0) {
                    composer.M(494109773)
                    val prefix = i_2.b(R.string.zm_subscription_plan_sub_title_free_738041, arrayOf<Any>(), composer, 64)
                    val price = (onUiStateChanged.getValue() as SubscriptionUiState).getPrice()
                    // Built by concatenation: prefix string, then the raw `getPrice()` value, then
                    // suffix string. Whatever format `getPrice()` returns is inserted unchanged
                    // between the two.
                    subtitle = prefix + price + i_2.b(R.string.zm_subscription_plan_sub_title_free_per_year_738041, arrayOf<Any>(), composer, 64)
                    composer.W()
                } else {
                    composer.M(494110505)
                    val prefix = i_2.b(R.string.zm_subscription_plan_sub_title_per_year_1_738041, arrayOf<Any>(), composer, 64)
                    val price = (onUiStateChanged.getValue() as SubscriptionUiState).getPrice()
                    subtitle = prefix + price + i_2.b(R.string.zm_subscription_plan_sub_title_per_year_2_738041, arrayOf<Any>(), composer, 64)
                    composer.W()
                }
                composer.W()
            } else {
                composer.M(494111239)
                if ((onUiStateChanged.getValue() as SubscriptionUiState).getMonthlyTrialPeriod() > 0) {
                    composer.M(494111334)
                    val prefix = i_2.b(R.string.zm_subscription_plan_sub_title_free_738041, arrayOf<Any>(), composer, 64)
                    val price = (onUiStateChanged.getValue() as SubscriptionUiState).getPrice()
                    // The monthly trial case also reads `getPrice()`, between the free prefix and
                    // a suffix string.
                    subtitle = prefix + price + i_2.b(R.string.zm_subscription_plan_sub_title_per_year_2_738041, arrayOf<Any>(), composer, 64)
                    composer.W()
                } else {
                    composer.M(494112066)
                    // The monthly case without a trial uses one resource string with no price
                    // inserted.
                    subtitle = i_2.b(R.string.zm_subscription_plan_sub_title_per_month_738041, arrayOf<Any>(), composer, 64)
                    composer.W()
                }
                composer.W()
            }
            val subtitleStyle = theme.c(composer, themeFlags).b()
            // The subtitle has no modifier of its own and sits directly under the title. Like the
            // title, it is one line long.
            k1_2.b(subtitle, null, 0L, 0L, null, null, null, 0L, null, null, 0L, overflowCompanion.b(), false, 1, 0, null, subtitleStyle, composer, 0, 3120, 55294)
        }
        // Every branch above calls `composer.M` with its own key and ends with `composer.W`, so
        // all paths leave the same balance of these calls. Any new branch must keep that pairing,
        // because the calls here close the column started at the title's `composer.M`.
        composer.W()
        composer.W()
        composer.j()
        composer.W()
        composer.W()

        // Description card
        val bigMargin24dpDp = h_2.j(bigMargin24dp)
        val cardNormalMarginDp = h_2.j(normalMargin)
        composer.M(1618982084)
        val titleRefChanged = composer.r(titleRef)
        val cardConstraintsChanged = composer.r(bigMargin24dpDp) or titleRefChanged or composer.r(cardNormalMarginDp)
        var cardConstraints = composer.N()
        if (cardConstraintsChanged || cardConstraints === Composer.a.a()) {
            cardConstraints = DescriptionCardConstraints(titleRef, bigMargin24dp, normalMargin)
            composer.F(cardConstraints)
        }
        composer.W()
        // The constrained card modifier is passed through `e_2.a` with an 8-unit shape from
        // `L.h_2.c`. Its colour depends on `m_2.a`: true selects the translucent gray resource,
        // and false selects white.
        val cardModifier = androidx.compose.foundation.b_2.d(e_2.a(scope.h(modifierCompanion, cardRef, cardConstraints as (Any?) -> Unit), L.h_2.c(h_2.m(8f))),
            if (m_2.a(composer, 0)) S0.a_2.a(R.color.zm_v1_gray_500_alpha15, composer, 0)
            else S0.a_2.a(R.color.zm_v1_white, composer, 0), null, 2, null)
        composer.M(-483455358)
        // The card column uses `arrangement.h()` and is built through `ColumnLayoutHelper`, unlike
        // the title column, which uses `g_2.a`.
        val cardColumnPolicy = ColumnLayoutHelper.columnMeasurePolicy(alignment, arrangement.h(), composer, 0, -1323940314)
        val cardCompositeKey = c0.g_2.a(composer, 0)
        val cardLocals = composer.g()
        val cardNodeFactory = nodeCompanion.a()
        val cardContent = x_2.b(cardModifier)
        if (composer.A() == null) {
            c0.g_2.c()
        }
        composer.l()
        if (composer.y()) {
            composer.K(cardNodeFactory)
        } else {
            composer.h()
        }
        val cardUpdater = b1_2.a(composer)
        val cardKeySetter = ComposeLayoutNodeSetter.update(nodeCompanion, cardUpdater, cardColumnPolicy, cardUpdater, cardLocals)
        if (cardUpdater.y() || cardUpdater.N() != cardCompositeKey) {
            ComposeNodeUpdater.updateCompositeKey(cardCompositeKey, cardUpdater, cardCompositeKey, cardKeySetter)
        }
        ComposeLayoutInserter.insertContent(0, cardContent, I0_2.a(I0_2.b(composer)), composer, 2058660585)
        // The checkmark icon size comes from a text-size dimension, so the five icons resize with
        // that resource.
        val iconSize = S0.e_2.a(R.dimen.zm_ui_kit_text_size_24sp, composer, 0)
        val firstDescription = i_2.a(R.string.zm_subscription_plan_description_1_738041, composer, 0)
        // The first description has padding of `normalMargin` on start, top and end, with zero at
        // the bottom. The following rows repeat this spacing.
        val firstDescriptionModifier = n_2.l(modifierCompanion, normalMargin, normalMargin, normalMargin, h_2.m(0.0f))
        val firstDescriptionStyle = theme.c(composer, themeFlags).b()
        k1_2.b(firstDescription, firstDescriptionModifier, 0L, w_2.f(20), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, firstDescriptionStyle, composer,
            3072, 0, 65524)

        // Checkmark rows
        val row1Alignment = alignment.i()
        val row1Modifier = n_2.l(modifierCompanion, normalMargin, normalMargin, normalMargin, h_2.m(0.0f))
        composer.M(693286680)
        val row1Policy = RowLayoutHelper.rowMeasurePolicy(arrangement, row1Alignment, composer, 48, -1323940314)
        val row1CompositeKey = c0.g_2.a(composer, 0)
        val row1Locals = composer.g()
        val row1NodeFactory = nodeCompanion.a()
        val row1Content = x_2.b(row1Modifier)
        if (composer.A() == null) {
            c0.g_2.c()
        }
        composer.l()
        if (composer.y()) {
            composer.K(row1NodeFactory)
        } else {
            composer.h()
        }
        val row1Updater = b1_2.a(composer)
        val row1KeySetter = ComposeLayoutNodeSetter.update(nodeCompanion, row1Updater, row1Policy, row1Updater, row1Locals)
        if (row1Updater.y() || row1Updater.N() != row1CompositeKey) {
            ComposeNodeUpdater.updateCompositeKey(row1CompositeKey, row1Updater, row1CompositeKey, row1KeySetter)
        }
        ComposeLayoutInserter.insertContent(0, row1Content, I0_2.a(I0_2.b(composer)), composer, 2058660585)
        // The icon is passed a null second argument, and its size modifier is built from
        // `iconSize`.
        z.F_2.a(S0.d_2.c(checkmarkIcon, composer, 0), null, n_2.k(q_2.r(modifierCompanion, iconSize), 0.0f, 0.0f, 3, null), null,
            null, 0.0f, null, composer, 56, 120)
        k1_2.b(i_2.a(R.string.zm_subscription_plan_description_2_738041, composer, 0),
            n_2.l(modifierCompanion, normalMargin, h_2.m(0.0f), h_2.m(0.0f), h_2.m(0.0f)), 0L, 0L, null, null, null, 0L, null,
            null, 0L, 0, false, 0, 0, null, theme.c(composer, themeFlags).b(), composer, 0, 0, 65532)
        // Closes row one. The four closing calls here mirror the `composer.M`, node setup and
        // insert calls that opened the row, and each later row ends the same way.
        composer.W()
        composer.j()
        composer.W()
        composer.W()
        val row2Alignment = alignment.i()
        val row2Modifier = n_2.l(modifierCompanion, normalMargin, normalMargin, normalMargin, h_2.m(0.0f))
        composer.M(693286680)
        val row2Policy = RowLayoutHelper.rowMeasurePolicy(arrangement, row2Alignment, composer, 48, -1323940314)
        val row2CompositeKey = c0.g_2.a(composer, 0)
        val row2Locals = composer.g()
        val row2NodeFactory = nodeCompanion.a()
        val row2Content = x_2.b(row2Modifier)
        if (composer.A() == null) {
            c0.g_2.c()
        }
        composer.l()
        if (composer.y()) {
            composer.K(row2NodeFactory)
        } else {
            composer.h()
        }
        val row2Updater = b1_2.a(composer)
        val row2KeySetter = ComposeLayoutNodeSetter.update(nodeCompanion, row2Updater, row2Policy, row2Updater, row2Locals)
        if (row2Updater.y() || row2Updater.N() != row2CompositeKey) {
            ComposeNodeUpdater.updateCompositeKey(row2CompositeKey, row2Updater, row2CompositeKey, row2KeySetter)
        }
        ComposeLayoutInserter.insertContent(0, row2Content, I0_2.a(I0_2.b(composer)), composer, 2058660585)
        z.F_2.a(S0.d_2.c(checkmarkIcon, composer, 0), null, n_2.k(q_2.r(modifierCompanion, iconSize), 0.0f, 0.0f, 3, null), null,
            null, 0.0f, null, composer, 56, 120)
        k1_2.b(i_2.a(R.string.zm_subscription_plan_description_3_738041, composer, 0),
            n_2.l(modifierCompanion, normalMargin, h_2.m(0.0f), h_2.m(0.0f), h_2.m(0.0f)), 0L, 0L, null, null, null, 0L, null,
            null, 0L, 0, false, 0, 0, null, theme.c(composer, themeFlags).b(), composer, 0, 0, 65532)
        composer.W()
        composer.j()
        composer.W()
        composer.W()
        val row3Alignment = alignment.i()
        val row3Modifier = n_2.l(modifierCompanion, normalMargin, normalMargin, normalMargin, h_2.m(0.0f))
        composer.M(693286680)
        val row3Policy = RowLayoutHelper.rowMeasurePolicy(arrangement, row3Alignment, composer, 48, -1323940314)
        val row3CompositeKey = c0.g_2.a(composer, 0)
        val row3Locals = composer.g()
        val row3NodeFactory = nodeCompanion.a()
        val row3Content = x_2.b(row3Modifier)
        if (composer.A() == null) {
            c0.g_2.c()
        }
        composer.l()
        if (composer.y()) {
            composer.K(row3NodeFactory)
        } else {
            composer.h()
        }
        val row3Updater = b1_2.a(composer)
        val row3KeySetter = ComposeLayoutNodeSetter.update(nodeCompanion, row3Updater, row3Policy, row3Updater, row3Locals)
        if (row3Updater.y() || row3Updater.N() != row3CompositeKey) {
            ComposeNodeUpdater.updateCompositeKey(row3CompositeKey, row3Updater, row3CompositeKey, row3KeySetter)
        }
        ComposeLayoutInserter.insertContent(0, row3Content, I0_2.a(I0_2.b(composer)), composer, 2058660585)
        z.F_2.a(S0.d_2.c(checkmarkIcon, composer, 0), null, n_2.k(q_2.r(modifierCompanion, iconSize), 0.0f, 0.0f, 3, null), null,
            null, 0.0f, null, composer, 56, 120)
        k1_2.b(i_2.a(R.string.zm_subscription_plan_description_4_738041, composer, 0),
            n_2.l(modifierCompanion, normalMargin, h_2.m(0.0f), h_2.m(0.0f), h_2.m(0.0f)), 0L, 0L, null, null, null, 0L, null,
            null, 0L, 0, false, 0, 0, null, theme.c(composer, themeFlags).b(), composer, 0, 0, 65532)
        composer.W()
        composer.j()
        composer.W()
        composer.W()
        val row4Alignment = alignment.i()
        val row4Modifier = n_2.l(modifierCompanion, normalMargin, normalMargin, normalMargin, h_2.m(0.0f))
        composer.M(693286680)
        val row4Policy = RowLayoutHelper.rowMeasurePolicy(arrangement, row4Alignment, composer, 48, -1323940314)
        val row4CompositeKey = c0.g_2.a(composer, 0)
        val row4Locals = composer.g()
        val row4NodeFactory = nodeCompanion.a()
        val row4Content = x_2.b(row4Modifier)
        if (composer.A() == null) {
            c0.g_2.c()
        }
        composer.l()
        if (composer.y()) {
            composer.K(row4NodeFactory)
        } else {
            composer.h()
        }
        val row4Updater = b1_2.a(composer)
        val row4KeySetter = ComposeLayoutNodeSetter.update(nodeCompanion, row4Updater, row4Policy, row4Updater, row4Locals)
        if (row4Updater.y() || row4Updater.N() != row4CompositeKey) {
            ComposeNodeUpdater.updateCompositeKey(row4CompositeKey, row4Updater, row4CompositeKey, row4KeySetter)
        }
        ComposeLayoutInserter.insertContent(0, row4Content, I0_2.a(I0_2.b(composer)), composer, 2058660585)
        z.F_2.a(S0.d_2.c(checkmarkIcon, composer, 0), null, n_2.k(q_2.r(modifierCompanion, iconSize), 0.0f, 0.0f, 3, null), null,
            null, 0.0f, null, composer, 56, 120)
        k1_2.b(i_2.a(R.string.zm_subscription_plan_description_5_738041, composer, 0),
            n_2.l(modifierCompanion, normalMargin, h_2.m(0.0f), h_2.m(0.0f), h_2.m(0.0f)), 0L, 0L, null, null, null, 0L, null,
            null, 0L, 0, false, 0, 0, null, theme.c(composer, themeFlags).b(), composer, 0, 0, 65532)
        composer.W()
        composer.j()
        composer.W()
        composer.W()
        // The last row also keeps the bottom margin
        val row5Alignment = alignment.i()
        val row5Modifier = n_2.l(modifierCompanion, normalMargin, normalMargin, normalMargin, normalMargin)
        composer.M(693286680)
        val row5Policy = RowLayoutHelper.rowMeasurePolicy(arrangement, row5Alignment, composer, 48, -1323940314)
        val row5CompositeKey = c0.g_2.a(composer, 0)
        val row5Locals = composer.g()
        val row5NodeFactory = nodeCompanion.a()
        val row5Content = x_2.b(row5Modifier)
        if (composer.A() == null) {
            c0.g_2.c()
        }
        composer.l()
        if (composer.y()) {
            composer.K(row5NodeFactory)
        } else {
            composer.h()
        }
        val row5Updater = b1_2.a(composer)
        val row5KeySetter = ComposeLayoutNodeSetter.update(nodeCompanion, row5Updater, row5Policy, row5Updater, row5Locals)
        if (row5Updater.y() || row5Updater.N() != row5CompositeKey) {
            ComposeNodeUpdater.updateCompositeKey(row5CompositeKey, row5Updater, row5CompositeKey, row5KeySetter)
        }
        ComposeLayoutInserter.insertContent(0, row5Content, I0_2.a(I0_2.b(composer)), composer, 2058660585)
        z.F_2.a(S0.d_2.c(checkmarkIcon, composer, 0), null, n_2.k(q_2.r(modifierCompanion, iconSize), 0.0f, 0.0f, 3, null), null,
            null, 0.0f, null, composer, 56, 120)
        k1_2.b(i_2.a(R.string.zm_subscription_plan_description_6_738041, composer, 0),
            n_2.l(modifierCompanion, normalMargin, h_2.m(0.0f), h_2.m(0.0f), h_2.m(0.0f)), 0L, 0L, null, null, null, 0L, null,
            null, 0L, 0, false, 0, 0, null, theme.c(composer, themeFlags).b(), composer, 0, 0, 65532)
        // The first four calls close row five; the second group closes the card column. Both
        // groups are needed so the button below is placed in the constraint scope, not inside the
        // card.
        composer.W()
        composer.j()
        composer.W()
        composer.W()
        composer.W()
        composer.j()
        composer.W()
        composer.W()

        // Subscribe button
        val buttonHeight = S0.e_2.a(R.dimen.zm_item_height_normal, composer, 0)
        val buttonNormalMarginDp = h_2.j(normalMargin)
        val buttonHeightDp = h_2.j(buttonHeight)
        composer.M(1618982084)
        val buttonConstraintsChanged = composer.r(buttonNormalMarginDp) or composer.r(cardRef) or composer.r(buttonHeightDp)
        var buttonConstraints = composer.N()
        if (buttonConstraintsChanged || buttonConstraints === Composer.a.a()) {
            buttonConstraints = SubscribeButtonConstraints(normalMargin, cardRef, buttonHeight)
            composer.F(buttonConstraints)
        }
        composer.W()
        val buttonModifier = scope.h(modifierCompanion, buttonRef, buttonConstraints as (Any?) -> Unit)
        // Button colours start from the theme colour `G()`. The other colour slots are left at 0L.
        val buttonColors = Z.r_2.a.b(theme.a(composer, themeFlags).G(), 0L, 0L, 0L, composer, Z.r_2.o shl 12, 14)
        val buttonShape = L.h_2.c(normalMargin)
        // Boxed as `Any` so the Boolean can go through the same `composer.r` check as the
        // callback.
        val isFreeTrialBoxed: Any = isFreeTrial
        composer.M(511388516)
        val subscribeClickedChanged = composer.r(onSubscribeClicked)
        val clickChanged = composer.r(isFreeTrialBoxed) or subscribeClickedChanged
        var onClick = composer.N()
        if (clickChanged || onClick === Composer.a.a()) {
            // The click handler captures both `onSubscribeClicked` and the current `isFreeTrial`
            // value. A change in either one rebuilds it, so the handler never keeps a stale trial
            // flag.
            onClick = SubscribeButtonClick(onSubscribeClicked, isFreeTrial)
            composer.F(onClick)
        }
        composer.W()
        // The button is built with `true` in the third argument slot. Its content lambda reads
        // `isAnnualSelected` and the UI state holder.
        Z.t_2.b(onClick as a_2, buttonModifier, true, buttonShape, buttonColors, null, null, null, null,
            d_2.b(composer, -1756635494, true,
                SubscribeButtonContent(isAnnualSelected, onUiStateChanged)), composer, 805306752, 480)

        // Notice text below the button
        val noticeText = SubscriptionNoticeText.build(
            composer.k(AndroidCompositionLocals_androidKt.g()) as Context,
            (onUiStateChanged.getValue() as SubscriptionUiState).getAnnualTrialPeriod() > 0
                || (onUiStateChanged.getValue() as SubscriptionUiState).getMonthlyTrialPeriod() > 0
        )
        val bigMarginDp = h_2.j(bigMargin)
        composer.M(511388516)
        val noticeConstraintsChanged = composer.r(bigMarginDp) or composer.r(buttonRef)
        var noticeConstraints = composer.N()
        if (noticeConstraintsChanged || noticeConstraints === Composer.a.a()) {
            noticeConstraints = NoticeTextConstraints(bigMargin, buttonRef)
            composer.F(noticeConstraints)
        }
        composer.W()
        // The notice is placed by `bigMargin` and `buttonRef`, so it follows the button, and it
        // has only bottom padding of `normalMargin`.
        val noticeModifier = n_2.l(scope.h(modifierCompanion, noticeRef, noticeConstraints as (Any?) -> Unit), h_2.m(0.0f), h_2.m(0.0f), h_2.m(0.0f), normalMargin)
        // A single shared factory instance is used, so the view factory passed on is the same
        // object each time.
        val noticeViewFactory = NoticeTextViewFactory.INSTANCE
        composer.M(1157296644)
        val noticeTextChanged = composer.r(noticeText)
        var noticeUpdate = composer.N()
        // The update lambda is rebuilt only when `noticeText` changes, so an unchanged text reuses
        // the stored lambda.
        if (noticeTextChanged || noticeUpdate === Composer.a.a()) {
            noticeUpdate = NoticeTextUpdate(noticeText)
            composer.F(noticeUpdate)
        }
        composer.W()
        // The Android view is produced by the shared factory and refreshed through the cached
        // update lambda.
        androidx.compose.ui.viewinterop.d_2.a(noticeViewFactory, noticeModifier, noticeUpdate as (Any?) -> Unit, composer, 6, 0)
        // Notify when the constraint helpers changed during this composition
        if (scope.e() != helpersHashCode) {
            onHelpersChanged.invoke()
        }
    }
}
