/*
 * Builds the body of the subscription detail screen as a two-argument lambda taking a Composer and
 * an Int flag. On each pass it takes seven references from scope and emits children in a fixed
 * order: a title column, a clipped feature card holding a description and four checkmark rows, two
 * dividers around a plan selection label, a surface whose content is built from the plan
 * callbacks, and a notice view. Each child's constraint lambda is stored in the composer against
 * the references, margins and guideline it reads, and is rebuilt only when one of those keys
 * reports a change. The constructor fields carry the margins, screen heights, UI state and click
 * callbacks down to these children. The value of scope.e() is read before and after emission, and
 * onHelpersChanged runs only if the two reads differ.
 */
package com.belrozo.videobox.billing

import E.b_2
import E.g_2

import L0.x_2

import S0.d_2

import Z.J_2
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

import b1.A_2

import c0.I0_2
import c0.Y0_2
import c0.b1_2

import motion.h_2

import kotlin.jvm.internal.Lambda

import m1.l_2

import t0.e_2

import us.zoom.proguard.ColumnLayoutHelper
import us.zoom.proguard.ComposeLayoutCloser
import us.zoom.proguard.ComposeLayoutInserter
import us.zoom.proguard.ComposeLayoutNodeSetter
import us.zoom.proguard.ComposeNodeUpdater
import us.zoom.proguard.RowLayoutHelper
import us.zoom.proguard.SubscriptionUiState
import us.zoom.videomeetings.R as R_2

import z.m_2

/**
 * Holds every value the body reads as a constructor field, so the same instance can be invoked
 * again on a later pass. onCallApi, dirty, modifier and the three click handlers are read only
 * where the plan surface's content lambda is built.
 */
class SubscriptionDetailScreenAConstraintLayout2(
    private val scope: l_2,
    private val changed: Int,
    private val onHelpersChanged: () -> Unit,
    private val bigMargin24dp: Float,
    private val bigMargin: Float,
    private val normalMargin: Float,
    private val onUiStateChanged: Y0_2<SubscriptionUiState>,
    private val deviceScreenHeight: Int,
    private val uiScreenHeight: Int,
    private val onCallApi: () -> Unit,
    private val dirty: Int,
    private val modifier: Modifier,
    private val onMonthlyClicked: () -> Unit,
    private val onAnnualClicked: () -> Unit,
    private val onSubscribeClicked: () -> Unit
) : Lambda<Unit>(2), (Composer, Int) -> Unit {

    /**
     * The unchecked casts are the stored objects cast to Function1<Any?, Unit>. Only the Function1
     * type is checked at runtime because of erasure. The skip test needs flags and 0xb to equal
     * exactly 2: flags 2 or 6 pass it, while flags 3 or 10 do not.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, flags: Int) {
        // Nothing changed and the group may be skipped
        if (((flags and 0xb) xor 2) == 0 && composer.d()) {
            // When the skip test passes, the method returns right after this call. No constraint
            // lambda, child or helper check runs on that pass.
            composer.n()
            return
        }
        // This is compared with a second scope.e() read after every child has been emitted.
        val helpersHashCode = scope.e()
        scope.f()
        val layoutScope = scope
        // The seven references are taken in a fixed order, a through g. The constraint lambdas
        // link children to each other through them, so reordering these assignments changes which
        // child each lambda anchors to.
        val refs = layoutScope.j()
        val titleRef = refs.a()
        val featureCardRef = refs.b()
        val startDividerRef = refs.c()
        val endDividerRef = refs.d()
        val selectTextRef = refs.e()
        val planSurfaceRef = refs.f()
        val noticeViewRef = refs.g()
        // This guideline value, built from 0.4f, is shared as a key and an argument by the card,
        // both dividers and the select label.
        val guideline = layoutScope.c(0.4f)
        // Chosen once and reused by all four checkmark rows: blue when m_2.a(composer, 0) returns
        // true, green otherwise.
        val checkmarkRes = if (m_2.a(composer, 0)) {
            R_2.drawable.zm_blue_checkmarks
        } else {
            R_2.drawable.zm_green_checkmarks
        }
        val modifierCompanion = Modifier.a_5

        // Title column
        composer.M(1157296644)
        // The title constraints read only featureCardRef, so that is their only key. The lambda is
        // rebuilt and passed to composer.F when the key reports a change or when the value read
        // equals Composer.a.a(). Otherwise the earlier instance is reused.
        val cardRefChanged = composer.r(featureCardRef)
        var titleConstraints = composer.N()
        if (cardRefChanged || titleConstraints == Composer.a.a()) {
            titleConstraints = `SubscriptionDetailScreenAKt$SubscriptionDetailScreenA$1$1$1$2$1$1$1`(featureCardRef)
            composer.F(titleConstraints)
        }
        composer.W()
        // If the stored object were not a Function1, this cast would throw a ClassCastException.
        val titleModifier = layoutScope.h(modifierCompanion, titleRef, titleConstraints as Function1<Any?, Unit>)
        val titleArrangement = b_2.a.b()
        val titleAlignment = Alignment.a.g()
        composer.M(-483455358)
        val titleMeasurePolicy = g_2.a(titleArrangement, titleAlignment, composer, 54)
        composer.M(-1323940314)
        val titleKeyHash = c0.g_2.a(composer, 0)
        val titleLocals = composer.g()
        val titleNodeCompanion = N0.g_2.X2
        val titleNodeFactory = titleNodeCompanion.a()
        val titleContent = x_2.b(titleModifier)
        if (composer.A() == null) {
            c0.g_2.c()
        }
        composer.l()
        // The node factory is passed only when composer.y() is true; otherwise composer.h() runs
        // instead. The card and each row repeat this same branch.
        if (composer.y()) {
            composer.K(titleNodeFactory)
        } else {
            composer.h()
        }
        val titleUpdater = b1_2.a(composer)
        val titleSetKeyHash = ComposeLayoutNodeSetter.setMeasurePolicyAndLocals(titleNodeCompanion, titleUpdater,
            titleMeasurePolicy, titleUpdater, titleLocals)
        // The key hash goes through ComposeNodeUpdater only when updater.y() is true or the hash
        // read back differs. A matching hash is not rewritten on later passes.
        if (titleUpdater.y() || titleUpdater.N() != titleKeyHash) {
            ComposeNodeUpdater.updateCompositeKeyHash(titleKeyHash, titleUpdater, titleKeyHash, titleSetKeyHash)
        }
        ComposeLayoutInserter.insertContent(0, titleContent, I0_2.a(I0_2.b(composer)), composer, 2058660585)
        val titleText = S0.i_2.a(R_2.string.zm_subscription_upgrade_title_501873, composer, 0)
        val zero = 0f
        // Only the second argument is bigMargin; the other three are h_2.m(0f).
        val titlePadding = n_2.l(modifierCompanion, h_2.m(zero), bigMargin, h_2.m(zero), h_2.m(zero))
        val titleStyle = d0_2.a.c(composer, d0_2.b).m()
        val titleOverflow = i1.t_2.a.b()
        // cardKeys is allocated here but filled only after the title column is done. Its size of 4
        // must match the bound of the loop that checks it.
        val cardKeys = arrayOfNulls<Any>(4)
        k1_2.b(titleText, titlePadding, 0L, 0L, null, null, null, 0L, null, null, 0L, titleOverflow, false, 1, 0, null,
            titleStyle, composer, 0, 3120, 55292)
        ComposeLayoutCloser.closeLayout(composer)

        // Feature card with the checkmark rows
        val boxedBigMargin24dp = h_2.j(bigMargin24dp)
        val boxedBigMargin = h_2.j(bigMargin)
        cardKeys[0] = titleRef
        cardKeys[1] = boxedBigMargin24dp
        cardKeys[2] = guideline
        cardKeys[3] = boxedBigMargin
        composer.M(-568225417)
        var cardKeysChanged = false
        // Boolean or does not short-circuit, so composer.r is called for all four keys on every
        // pass, even after one has already reported a change. Using || instead would change how
        // many composer.r calls happen.
        for (index in 0 until 4) {
            cardKeysChanged = cardKeysChanged or composer.r(cardKeys[index])
        }
        var cardConstraints = composer.N()
        // The card is constrained against the title reference, both margins and the guideline,
        // which are exactly the four keys checked above.
        if (cardKeysChanged || cardConstraints == Composer.a.a()) {
            cardConstraints = `SubscriptionDetailScreenAKt$SubscriptionDetailScreenA$1$1$1$2$1$3$1`(titleRef, bigMargin24dp,
                guideline, bigMargin)
            composer.F(cardConstraints)
        }
        composer.W()
        // The constraint modifier is first clipped through e_2.a with h_2.m(8f). The result then
        // goes to the foundation call together with a theme color read from
        // materialTheme.a(...).K().
        val cardClipped = e_2.a(
            layoutScope.h(modifierCompanion, featureCardRef, cardConstraints as Function1<Any?, Unit>),
            L.h_2.c(h_2.m(8f))
        )
        val materialTheme = d0_2.a
        val themeKey = d0_2.b
        val cardModifier = androidx.compose.foundation.b_2.d(cardClipped, materialTheme.a(composer, themeKey).K(), null, 2,
            null)
        composer.M(-483455358)
        val arrangement = b_2.a
        val cardArrangement = arrangement.h()
        val alignment = Alignment.a
        val cardMeasurePolicy = ColumnLayoutHelper.columnMeasurePolicy(alignment, cardArrangement, composer, 0,
            -1323940314)
        val cardKeyHash = c0.g_2.a(composer, 0)
        val cardLocals = composer.g()
        val nodeCompanion = N0.g_2.X2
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
        val cardSetKeyHash = ComposeLayoutNodeSetter.setMeasurePolicyAndLocals(nodeCompanion, cardUpdater,
            cardMeasurePolicy, cardUpdater, cardLocals)
        if (cardUpdater.y() || cardUpdater.N() != cardKeyHash) {
            ComposeNodeUpdater.updateCompositeKeyHash(cardKeyHash, cardUpdater, cardKeyHash, cardSetKeyHash)
        }
        ComposeLayoutInserter.insertContent(0, cardContent, I0_2.a(I0_2.b(composer)), composer, 2058660585)
        // Read once and applied through q_2.r to the checkmark image in each of the four rows.
        val checkmarkSize = S0.e_2.a(R_2.dimen.zm_ui_kit_text_size_24sp, composer, 0)
        val descriptionText = S0.i_2.a(R_2.string.zm_subscription_description_1_501873, composer, 0)
        val rowModifierCompanion = Modifier.a_5
        val descriptionMargin = normalMargin
        val descriptionPadding = n_2.l(rowModifierCompanion, descriptionMargin, descriptionMargin, descriptionMargin,
            h_2.m(zero))
        val descriptionStyle = materialTheme.c(composer, themeKey).b()
        k1_2.b(descriptionText, descriptionPadding, 0L, 0L, null, A_2.B.a(), null, 0L, null, null, 0L, 0, false, 0, 0,
            null, descriptionStyle, composer, 196608, 0, 65500)

        // Rows one to four repeat the same sequence: open the row, draw the checkmark, draw the
        // text, then close. Only the string resource and the last padding argument of the row
        // modifier differ between them.
        val firstRowAlignment = alignment.i()
        val firstRowMargin = normalMargin
        val firstRowModifier = n_2.l(rowModifierCompanion, firstRowMargin, firstRowMargin, firstRowMargin, h_2.m(zero))
        composer.M(693286680)
        val firstRowMeasurePolicy = RowLayoutHelper.rowMeasurePolicy(arrangement, firstRowAlignment, composer, 48,
            -1323940314)
        val firstRowKeyHash = c0.g_2.a(composer, 0)
        val firstRowLocals = composer.g()
        val firstRowNodeFactory = nodeCompanion.a()
        val firstRowContent = x_2.b(firstRowModifier)
        if (composer.A() == null) {
            c0.g_2.c()
        }
        composer.l()
        if (composer.y()) {
            composer.K(firstRowNodeFactory)
        } else {
            composer.h()
        }
        val firstRowUpdater = b1_2.a(composer)
        val firstRowSetKeyHash = ComposeLayoutNodeSetter.setMeasurePolicyAndLocals(nodeCompanion, firstRowUpdater,
            firstRowMeasurePolicy, firstRowUpdater, firstRowLocals)
        if (firstRowUpdater.y() || firstRowUpdater.N() != firstRowKeyHash) {
            ComposeNodeUpdater.updateCompositeKeyHash(firstRowKeyHash, firstRowUpdater, firstRowKeyHash,
                firstRowSetKeyHash)
        }
        ComposeLayoutInserter.insertContent(0, firstRowContent, I0_2.a(I0_2.b(composer)), composer, 2058660585)
        // The checkmark is drawn before the text. The text modifier puts normalMargin only in its
        // first slot and zero in the other three.
        z.F_2.a(d_2.c(checkmarkRes, composer, 0), null, n_2.k(q_2.r(rowModifierCompanion, checkmarkSize), 0.0f, 0.0f, 3,
            null), null, null, 0.0f, null, composer, 56, 120)
        k1_2.b(S0.i_2.a(R_2.string.zm_subscription_description_2_501873, composer, 0),
            n_2.l(rowModifierCompanion, normalMargin, h_2.m(zero), h_2.m(zero), h_2.m(zero)), 0L, 0L, null, null, null,
            0L, null, null, 0L, 0, false, 0, 0, null, materialTheme.c(composer, themeKey).b(), composer, 0, 0, 65532)
        // These four calls mirror the row's opening sequence, and the same four end every row.
        // Dropping one leaves the calls unbalanced with the row's opening.
        composer.W()
        composer.j()
        composer.W()
        composer.W()

        val secondRowAlignment = alignment.i()
        val secondRowMargin = normalMargin
        val secondRowModifier = n_2.l(rowModifierCompanion, secondRowMargin, secondRowMargin, secondRowMargin,
            h_2.m(zero))
        composer.M(693286680)
        val secondRowMeasurePolicy = RowLayoutHelper.rowMeasurePolicy(arrangement, secondRowAlignment, composer, 48,
            -1323940314)
        val secondRowKeyHash = c0.g_2.a(composer, 0)
        val secondRowLocals = composer.g()
        val secondRowNodeFactory = nodeCompanion.a()
        val secondRowContent = x_2.b(secondRowModifier)
        if (composer.A() == null) {
            c0.g_2.c()
        }
        composer.l()
        if (composer.y()) {
            composer.K(secondRowNodeFactory)
        } else {
            composer.h()
        }
        val secondRowUpdater = b1_2.a(composer)
        val secondRowSetKeyHash = ComposeLayoutNodeSetter.setMeasurePolicyAndLocals(nodeCompanion, secondRowUpdater,
            secondRowMeasurePolicy, secondRowUpdater, secondRowLocals)
        if (secondRowUpdater.y() || secondRowUpdater.N() != secondRowKeyHash) {
            ComposeNodeUpdater.updateCompositeKeyHash(secondRowKeyHash, secondRowUpdater, secondRowKeyHash,
                secondRowSetKeyHash)
        }
        ComposeLayoutInserter.insertContent(0, secondRowContent, I0_2.a(I0_2.b(composer)), composer, 2058660585)
        z.F_2.a(d_2.c(checkmarkRes, composer, 0), null, n_2.k(q_2.r(rowModifierCompanion, checkmarkSize), 0.0f, 0.0f, 3,
            null), null, null, 0.0f, null, composer, 56, 120)
        k1_2.b(S0.i_2.a(R_2.string.zm_subscription_description_3_501873, composer, 0),
            n_2.l(rowModifierCompanion, normalMargin, h_2.m(zero), h_2.m(zero), h_2.m(zero)), 0L, 0L, null, null, null,
            0L, null, null, 0L, 0, false, 0, 0, null, materialTheme.c(composer, themeKey).b(), composer, 0, 0, 65532)
        composer.W()
        composer.j()
        composer.W()
        composer.W()

        val thirdRowAlignment = alignment.i()
        val thirdRowMargin = normalMargin
        val thirdRowModifier = n_2.l(rowModifierCompanion, thirdRowMargin, thirdRowMargin, thirdRowMargin, h_2.m(zero))
        composer.M(693286680)
        val thirdRowMeasurePolicy = RowLayoutHelper.rowMeasurePolicy(arrangement, thirdRowAlignment, composer, 48,
            -1323940314)
        val thirdRowKeyHash = c0.g_2.a(composer, 0)
        val thirdRowLocals = composer.g()
        val thirdRowNodeFactory = nodeCompanion.a()
        val thirdRowContent = x_2.b(thirdRowModifier)
        if (composer.A() == null) {
            c0.g_2.c()
        }
        composer.l()
        if (composer.y()) {
            composer.K(thirdRowNodeFactory)
        } else {
            composer.h()
        }
        val thirdRowUpdater = b1_2.a(composer)
        val thirdRowSetKeyHash = ComposeLayoutNodeSetter.setMeasurePolicyAndLocals(nodeCompanion, thirdRowUpdater,
            thirdRowMeasurePolicy, thirdRowUpdater, thirdRowLocals)
        if (thirdRowUpdater.y() || thirdRowUpdater.N() != thirdRowKeyHash) {
            ComposeNodeUpdater.updateCompositeKeyHash(thirdRowKeyHash, thirdRowUpdater, thirdRowKeyHash,
                thirdRowSetKeyHash)
        }
        ComposeLayoutInserter.insertContent(0, thirdRowContent, I0_2.a(I0_2.b(composer)), composer, 2058660585)
        z.F_2.a(d_2.c(checkmarkRes, composer, 0), null, n_2.k(q_2.r(rowModifierCompanion, checkmarkSize), 0.0f, 0.0f, 3,
            null), null, null, 0.0f, null, composer, 56, 120)
        k1_2.b(S0.i_2.a(R_2.string.zm_subscription_description_4_501873, composer, 0),
            n_2.l(rowModifierCompanion, normalMargin, h_2.m(zero), h_2.m(zero), h_2.m(zero)), 0L, 0L, null, null, null,
            0L, null, null, 0L, 0, false, 0, 0, null, materialTheme.c(composer, themeKey).b(), composer, 0, 0, 65532)
        composer.W()
        composer.j()
        composer.W()
        composer.W()

        val fourthRowAlignment = alignment.i()
        val fourthRowMargin = normalMargin
        // Unlike rows one to three, which pass zero as the last argument, the fourth row passes
        // normalMargin on all four sides.
        val fourthRowModifier = n_2.l(rowModifierCompanion, fourthRowMargin, fourthRowMargin, fourthRowMargin,
            fourthRowMargin)
        composer.M(693286680)
        val fourthRowMeasurePolicy = RowLayoutHelper.rowMeasurePolicy(arrangement, fourthRowAlignment, composer, 48,
            -1323940314)
        val fourthRowKeyHash = c0.g_2.a(composer, 0)
        val fourthRowLocals = composer.g()
        val fourthRowNodeFactory = nodeCompanion.a()
        val fourthRowContent = x_2.b(fourthRowModifier)
        if (composer.A() == null) {
            c0.g_2.c()
        }
        composer.l()
        if (composer.y()) {
            composer.K(fourthRowNodeFactory)
        } else {
            composer.h()
        }
        val fourthRowUpdater = b1_2.a(composer)
        val fourthRowSetKeyHash = ComposeLayoutNodeSetter.setMeasurePolicyAndLocals(nodeCompanion, fourthRowUpdater,
            fourthRowMeasurePolicy, fourthRowUpdater, fourthRowLocals)
        if (fourthRowUpdater.y() || fourthRowUpdater.N() != fourthRowKeyHash) {
            ComposeNodeUpdater.updateCompositeKeyHash(fourthRowKeyHash, fourthRowUpdater, fourthRowKeyHash,
                fourthRowSetKeyHash)
        }
        ComposeLayoutInserter.insertContent(0, fourthRowContent, I0_2.a(I0_2.b(composer)), composer, 2058660585)
        z.F_2.a(d_2.c(checkmarkRes, composer, 0), null, n_2.k(q_2.r(rowModifierCompanion, checkmarkSize), 0.0f, 0.0f, 3,
            null), null, null, 0.0f, null, composer, 56, 120)
        k1_2.b(S0.i_2.a(R_2.string.zm_subscription_description_5_501873, composer, 0),
            n_2.l(rowModifierCompanion, normalMargin, h_2.m(zero), h_2.m(zero), h_2.m(zero)), 0L, 0L, null, null, null,
            0L, null, null, 0L, 0, false, 0, 0, null, materialTheme.c(composer, themeKey).b(), composer, 0, 0, 65532)
        composer.W()
        composer.j()
        composer.W()
        composer.W()
        // This second set of four mirrors the card column's opening, so all four rows sit between
        // that opening and here. Adding or removing a row must keep each row's own opening and
        // closing sets paired.
        composer.W()
        composer.j()
        composer.W()
        composer.W()

        // Dividers on both sides of the plan selection label
        val startDividerKeys = arrayOfNulls<Any>(5)
        val toolbarMargin = S0.e_2.a(R_2.dimen.zm_share_toolbar_margin, composer, 0)
        val dividerColor = S0.a_2.a(R_2.color.zm_v1_gray_400, composer, 0)
        val one = 1f
        val startDividerThickness = h_2.m(one)
        val boxedToolbarMargin = h_2.j(toolbarMargin)
        val boxedStartBigMargin = h_2.j(bigMargin)
        val boxedStartNormalMargin = h_2.j(normalMargin)
        // The key order follows the start divider lambda's argument order: guideline, toolbar
        // margin, big margin, select ref, normal margin.
        startDividerKeys[0] = guideline
        startDividerKeys[1] = boxedToolbarMargin
        startDividerKeys[2] = boxedStartBigMargin
        startDividerKeys[3] = selectTextRef
        startDividerKeys[4] = boxedStartNormalMargin
        composer.M(-568225417)
        var startDividerKeysChanged = false
        for (index in 0 until 5) {
            startDividerKeysChanged = startDividerKeysChanged or composer.r(startDividerKeys[index])
        }
        var startDividerConstraints = composer.N()
        if (startDividerKeysChanged || startDividerConstraints == Composer.a.a()) {
            startDividerConstraints = `SubscriptionDetailScreenAKt$SubscriptionDetailScreenA$1$1$1$2$1$5$1`(guideline,
                toolbarMargin, bigMargin, selectTextRef, normalMargin)
            composer.F(startDividerConstraints)
        }
        composer.W()
        // Both dividers take h_2.m(1f) as their thickness and the same gray color resource. Each
        // reads that color separately.
        J_2.a(layoutScope.h(rowModifierCompanion, startDividerRef, startDividerConstraints as Function1<Any?, Unit>),
            startDividerThickness, dividerColor, composer, 48, 0)
        val selectText = S0.i_2.a(R_2.string.zm_subscription_select_378649, composer, 0)
        val selectAlignValue = i1.j_2.b.a()
        val selectColor = S0.a_2.a(R_2.color.zm_v1_gray_B400, composer, 0)
        val selectStyle = d0_2.a.c(composer, d0_2.b).b()
        val selectModifierCompanion = Modifier.a_5
        composer.M(1157296644)
        // The select label's constraints read only the guideline, so that is the single key.
        val guidelineChanged = composer.r(guideline)
        var selectConstraints = composer.N()
        if (guidelineChanged || selectConstraints == Composer.a.a()) {
            selectConstraints = `SubscriptionDetailScreenAKt$SubscriptionDetailScreenA$1$1$1$2$1$6$1`(guideline)
            composer.F(selectConstraints)
        }
        composer.W()
        val selectModifier = layoutScope.h(selectModifierCompanion, selectTextRef,
            selectConstraints as Function1<Any?, Unit>)
        val selectAlign = i1.j_2.h(selectAlignValue)
        // Allocated before the select text is emitted but filled only after it. Like the start
        // array, it holds five slots.
        val endDividerKeys = arrayOfNulls<Any>(5)
        k1_2.b(selectText, selectModifier, selectColor, 0L, null, null, null, 0L, null, selectAlign, 0L, 0, false, 0, 0,
            null, selectStyle, composer, 0, 0, 65016)
        val endDividerColor = S0.a_2.a(R_2.color.zm_v1_gray_400, composer, 0)
        val endDividerThickness = h_2.m(one)
        val boxedEndToolbarMargin = h_2.j(toolbarMargin)
        val boxedEndNormalMargin = h_2.j(normalMargin)
        val boxedEndBigMargin = h_2.j(bigMargin)
        // The order here differs from the start divider's: the select ref comes before the normal
        // and big margins, matching this lambda's own argument order.
        endDividerKeys[0] = guideline
        endDividerKeys[1] = boxedEndToolbarMargin
        endDividerKeys[2] = selectTextRef
        endDividerKeys[3] = boxedEndNormalMargin
        endDividerKeys[4] = boxedEndBigMargin
        composer.M(-568225417)
        var endDividerKeysChanged = false
        for (index in 0 until 5) {
            endDividerKeysChanged = endDividerKeysChanged or composer.r(endDividerKeys[index])
        }
        var endDividerConstraints = composer.N()
        if (endDividerKeysChanged || endDividerConstraints == Composer.a.a()) {
            // A temporary is used here, but the effect matches the other branches: the new lambda
            // is passed to composer.F and then used below.
            val newEndDividerConstraints = `SubscriptionDetailScreenAKt$SubscriptionDetailScreenA$1$1$1$2$1$7$1`(
                guideline, toolbarMargin, selectTextRef, normalMargin, bigMargin)
            composer.F(newEndDividerConstraints)
            endDividerConstraints = newEndDividerConstraints
        }
        composer.W()
        J_2.a(layoutScope.h(selectModifierCompanion, endDividerRef, endDividerConstraints as Function1<Any?, Unit>),
            endDividerThickness, endDividerColor, composer, 48, 0)

        // Plan selection surface
        val surfaceColor = d0_2.a.a(composer, d0_2.b).c()
        val surfaceModifierCompanion = Modifier.a_5
        composer.M(1157296644)
        val selectRefChanged = composer.r(selectTextRef)
        var surfaceConstraints = composer.N()
        // The plan surface is constrained only against the select label's reference, so it sits
        // relative to that label, whatever the dividers do.
        if (selectRefChanged || surfaceConstraints == Composer.a.a()) {
            surfaceConstraints = `SubscriptionDetailScreenAKt$SubscriptionDetailScreenA$1$1$1$2$1$8$1`(selectTextRef)
            composer.F(surfaceConstraints)
        }
        composer.W()
        // The surface content is a separate lambda class that receives the UI state, onCallApi,
        // dirty, modifier, bigMargin and the monthly, annual and subscribe handlers. The plan
        // choices and their clicks are handled there, not in this method.
        S0_2.a(layoutScope.h(surfaceModifierCompanion, planSurfaceRef, surfaceConstraints as Function1<Any?, Unit>),
            null, surfaceColor, 0L, 0.0f, 0.0f, null,
            k0.d_2.b(composer, -1331215426, true,
                `SubscriptionDetailScreenAKt$SubscriptionDetailScreenA$1$1$1$2$1$9`(onUiStateChanged, onCallApi, dirty,
                    modifier, bigMargin, onMonthlyClicked, onAnnualClicked, onSubscribeClicked)),
            composer, 12582912, 122)

        // Notice view below the plan surface
        val noticeText = SubscriptionNoticeText.build(
            composer.k(AndroidCompositionLocals_androidKt.g()) as Context,
            onUiStateChanged.value.getPrimaryCount() > 0 || onUiStateChanged.value.getSecondaryCount() > 0
        )
        // noticeText is built from a Context read through a composition local and cast to Context.
        // Its flag is true when either count on the current UI state is positive: primary 0 and
        // secondary 2 gives true, while both 0 gives false. The two screen height Ints are boxed
        // into this key array.
        val noticeKeys = arrayOf<Any?>(deviceScreenHeight, uiScreenHeight, h_2.j(bigMargin), planSurfaceRef,
            h_2.j(normalMargin))
        composer.M(-568225417)
        var noticeKeysChanged = false
        for (index in 0 until 5) {
            noticeKeysChanged = noticeKeysChanged or composer.r(noticeKeys[index])
        }
        var noticeConstraints = composer.N()
        if (noticeKeysChanged || noticeConstraints == Composer.a.a()) {
            // The notice constraints use both screen heights, bigMargin, planSurfaceRef and
            // normalMargin. A change to any of the five keys rebuilds them.
            val newNoticeConstraints = `SubscriptionDetailScreenAKt$SubscriptionDetailScreenA$1$1$1$2$1$10$1`(
                deviceScreenHeight, uiScreenHeight, bigMargin, planSurfaceRef, normalMargin)
            composer.F(newNoticeConstraints)
            noticeConstraints = newNoticeConstraints
        }
        composer.W()
        val noticeModifier = layoutScope.h(surfaceModifierCompanion, noticeViewRef,
            noticeConstraints as Function1<Any?, Unit>)
        // A single INSTANCE is used, so the factory is the same object on every pass and needs no
        // key.
        val noticeFactory = `SubscriptionDetailScreenAKt$SubscriptionDetailScreenA$1$1$1$2$1$11`.INSTANCE
        composer.M(1157296644)
        // The update lambda is keyed only on noticeText. A new lambda is built and stored only
        // when composer.r reports that the text changed.
        val noticeTextChanged = composer.r(noticeText)
        var noticeUpdate = composer.N()
        if (noticeTextChanged || noticeUpdate == Composer.a.a()) {
            noticeUpdate = `SubscriptionDetailScreenAKt$SubscriptionDetailScreenA$1$1$1$2$1$12$1`(noticeText)
            composer.F(noticeUpdate)
        }
        composer.W()
        // noticeUpdate is the only path by which noticeText reaches this call. The factory itself
        // carries no text.
        androidx.compose.ui.viewinterop.d_2.a(noticeFactory, noticeModifier, noticeUpdate as Function1<Any?, Unit>,
            composer, 6, 0)

        // Helpers were added or removed while composing
        if (scope.e() != helpersHashCode) {
            // This is checked only after every child has been emitted, so it compares the state of
            // the full pass, and it fires at most once per invoke.
            onHelpersChanged()
        }
    }
}
