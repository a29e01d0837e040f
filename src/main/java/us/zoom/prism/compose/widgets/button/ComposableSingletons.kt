/*
 * Holds three composable lambdas, and each one lays out a fixed set of Prism button variants: a
 * column with the theme background colour, holding rows of buttons separated by a shared spacing
 * of 10f. k0.d_2.c wraps each lambda under its own integer key. When the changed bits and
 * composer.d() allow, the body instead calls composer.n() and builds nothing. The column and every
 * row are built with the same sequence: measure policy, key hash, locals, factory, a branch on
 * composer.y(), policy and locals setter, key-hash update, content insertion, then the children,
 * then a closing tail of calls. lambda1 shows text buttons across colours and sizes plus a
 * full-width one, lambda2 shows icon buttons, and lambda3 shows feature buttons with both a label
 * and an icon.
 */
package us.zoom.prism.compose.widgets.button

import E.I_2
import E.J_2
import E.j_2

import L0.x_2

import W.i_2
import W.p_2

import androidx.compose.foundation.layout.q_2
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import c0.I0_2
import c0.b1_2
import c0.g_2

import motion.h_2

import us.zoom.proguard.ColumnLayout
import us.zoom.proguard.ComposeGroupCloser
import us.zoom.proguard.ComposeLayoutInserter
import us.zoom.proguard.ComposeLayoutNodeSetter
import us.zoom.proguard.ComposeNodeUpdater
import us.zoom.proguard.PrismSpacer
import us.zoom.proguard.PrismTheme
import us.zoom.proguard.RowLayout
import us.zoom.proguard.RowLayoutHelper

/**
 * Holds the composable lambdas of ZMPrismButton.kt.
 */
object `ComposableSingletons$ZMPrismButtonKt` {

    /**
     * Column of four rows of text buttons, followed by a full-width button.
     */
    val lambda1: (Composer, Int) -> Any? = k0.d_2.c(
        -290434804,
        false,
        { composer: Composer, changed: Int ->
            if ((changed and 0b1011) != 0b0010 || !composer.d()) {
                // The surrounding body runs when changed masked with 0b1011 is not 0b0010, or when
                // composer.d() returns false; otherwise the else branch calls composer.n(). For
                // example, changed = 6 gives 6 and 11 = 2, so the body runs only if d() is false,
                // while changed = 0 gives 0 and always runs it. The trace call P is made only when
                // H() is true, and it receives the same key, -290434804, that was given to
                // k0.d_2.c above.
                if (androidx.compose.runtime.d_2.H()) {
                    androidx.compose.runtime.d_2.P(
                        -290434804,
                        changed,
                        -1,
                        "us.zoom.prism.compose.widgets.button.ComposableSingletons\$ZMPrismButtonKt.lambda-1.<anonymous> (ZMPrismButton.kt:92)"
                    )
                }
                // The plain Modifier companion is reused for every row, button and spacer, so only
                // the outer column, built from the modifier below, carries the background colour.
                val baseModifier = Modifier
                // The background colour is read from PrismTheme.colors on every run of the body,
                // so a theme change shows up the next time this lambda runs.
                val modifier = androidx.compose.foundation.b_2.d(
                    baseModifier,
                    PrismTheme.colors(composer, 6).background(),
                    null,
                    2,
                    null
                )

                // Outer column node
                composer.M(-483455358)
                // One arrangement object serves both directions: the column takes arrangement.h()
                // and each row in this lambda takes arrangement.g().
                val arrangement = E.b_2.a
                val verticalArrangement = arrangement.h()
                val alignment = Alignment
                // The key -1323940314 passed here is passed to every column and row measure-policy
                // call in this file, so all nodes share it.
                val columnPolicy = ColumnLayout.measurePolicy(alignment, verticalArrangement, composer, 0, -1323940314)
                // The hash computed here is compared with the updater's stored value further down
                // to decide whether updateCompositeKeyHash must run.
                val columnKeyHash = g_2.a(composer, 0)
                val columnLocals = composer.g()
                // The same companion supplies the factory through a() for the column and for every
                // row, and it is passed again to setPolicyAndLocals, so all nodes in this lambda
                // come from one place.
                val nodeCompanion = N0.g_2.X2
                val columnFactory = nodeCompanion.a()
                // The column content is derived from the background-carrying modifier, while every
                // row derives its content from baseModifier.
                val columnContent = x_2.b(modifier)
                // g_2.c() runs only when composer.A() returns null, and always before
                // composer.l(). Each node block keeps this order.
                if (composer.A() == null) {
                    g_2.c()
                }
                composer.l()
                // The factory reaches composer.K only on the true branch of composer.y(). The
                // false branch calls composer.h() without any factory, so the factory obtained
                // above goes unused on that path.
                if (composer.y()) {
                    composer.K(columnFactory)
                } else {
                    composer.h()
                }
                // The updater from b1_2.a is passed twice to setPolicyAndLocals, together with the
                // policy and the locals gathered above. The value returned is reused as the last
                // argument of the key-hash update.
                val columnUpdater = b1_2.a(composer)
                val columnSetKeyHash = ComposeLayoutNodeSetter.setPolicyAndLocals(
                    nodeCompanion, columnUpdater, columnPolicy, columnUpdater, columnLocals
                )
                // The update runs if the updater's y() is true, or if its stored N() differs from
                // the fresh hash. For example, if N() already equals columnKeyHash and y() is
                // false, the call is skipped entirely.
                if (columnUpdater.y() || columnUpdater.N() != columnKeyHash) {
                    ComposeNodeUpdater.updateCompositeKeyHash(columnKeyHash, columnUpdater, columnKeyHash, columnSetKeyHash)
                }
                // The key 2058660585 is the same for every node in the file. Everything emitted
                // after this call and before the node's closing calls becomes a child of this
                // node.
                ComposeLayoutInserter.insertContent(0, columnContent, I0_2.a(I0_2.b(composer)), composer, 2058660585)
                val columnScope = j_2.a

                // First row
                composer.M(693286680)
                // Rows in this lambda use RowLayout.measurePolicy with arrangement.g() and a 0
                // flag. The rows in lambda2 and lambda3 use RowLayoutHelper.measurePolicy with
                // alignment.i() and 48 instead.
                val rowPolicy1 = RowLayout.measurePolicy(alignment, arrangement.g(), composer, 0, -1323940314)
                val rowKeyHash1 = g_2.a(composer, 0)
                val rowLocals1 = composer.g()
                val rowFactory1 = nodeCompanion.a()
                val rowContent1 = x_2.b(baseModifier)
                if (composer.A() == null) {
                    g_2.c()
                }
                composer.l()
                if (composer.y()) {
                    composer.K(rowFactory1)
                } else {
                    composer.h()
                }
                val rowUpdater1 = b1_2.a(composer)
                val rowSetKeyHash1 = ComposeLayoutNodeSetter.setPolicyAndLocals(
                    nodeCompanion, rowUpdater1, rowPolicy1, rowUpdater1, rowLocals1
                )
                if (rowUpdater1.y() || rowUpdater1.N() != rowKeyHash1) {
                    ComposeNodeUpdater.updateCompositeKeyHash(rowKeyHash1, rowUpdater1, rowKeyHash1, rowSetKeyHash1)
                }
                ComposeLayoutInserter.insertContent(0, rowContent1, I0_2.a(I0_2.b(composer)), composer, 2058660585)
                val rowScope = I_2.a
                // large and primary are declared inside the first row but are reused in the third
                // and fourth rows and by the full-width button. Changing them here therefore
                // affects all of those buttons.
                val large = ButtonDimensions.Large
                val primary = ButtonColors.Primary
                // Every ZMPrismButton call in this lambda passes "Label", an empty click lambda
                // and five nulls. Only the dimensions, the colours and, in the fourth row, the
                // trailing integers vary between calls.
                ZMPrismButton(
                    baseModifier, false, large, primary, "Label", {},
                    null, null, null, null, null, composer, 224646, 0, 1986
                )
                // The one spacing value is used both for the horizontal gaps between buttons and
                // for the vertical gaps between rows. Because it is declared inside the first row
                // block, every later use depends on this declaration staying in place.
                val spacing = 10f
                // Inside rows, this lambda separates buttons with PrismSpacer.add. lambda2 and
                // lambda3 use J_2.a with q_2.w for the same purpose.
                PrismSpacer.add(spacing, baseModifier, composer, 6)
                ZMPrismButton(
                    baseModifier, false, large, ButtonColors.Secondary, "Label", {},
                    null, null, null, null, null, composer, 224646, 0, 1986
                )
                PrismSpacer.add(spacing, baseModifier, composer, 6)
                ZMPrismButton(
                    baseModifier, false, large, ButtonColors.Tertiary, "Label", {},
                    null, null, null, null, null, composer, 224646, 0, 1986
                )
                // The same four-call tail of W, j, W, W appears after each row and also closes the
                // outer column in lambda2 and lambda3. A button added after it lands in the column
                // rather than in this row.
                composer.W()
                composer.j()
                composer.W()
                composer.W()

                // Spacer between rows
                J_2.a(q_2.i(baseModifier, h_2.m(spacing)), composer, 6)

                // Second row
                composer.M(693286680)
                // The second row repeats the node sequence of the first row unchanged. Only the
                // three colours it passes to ZMPrismButton differ.
                val rowPolicy2 = RowLayout.measurePolicy(alignment, arrangement.g(), composer, 0, -1323940314)
                val rowKeyHash2 = g_2.a(composer, 0)
                val rowLocals2 = composer.g()
                val rowFactory2 = nodeCompanion.a()
                val rowContent2 = x_2.b(baseModifier)
                if (composer.A() == null) {
                    g_2.c()
                }
                composer.l()
                if (composer.y()) {
                    composer.K(rowFactory2)
                } else {
                    composer.h()
                }
                val rowUpdater2 = b1_2.a(composer)
                val rowSetKeyHash2 = ComposeLayoutNodeSetter.setPolicyAndLocals(
                    nodeCompanion, rowUpdater2, rowPolicy2, rowUpdater2, rowLocals2
                )
                if (rowUpdater2.y() || rowUpdater2.N() != rowKeyHash2) {
                    ComposeNodeUpdater.updateCompositeKeyHash(rowKeyHash2, rowUpdater2, rowKeyHash2, rowSetKeyHash2)
                }
                ComposeLayoutInserter.insertContent(0, rowContent2, I0_2.a(I0_2.b(composer)), composer, 2058660585)
                // Danger, Highlight and Neutral fill this row, so the two rows together cover six
                // colour variants, all in the large size.
                ZMPrismButton(
                    baseModifier, false, large, ButtonColors.Danger, "Label", {},
                    null, null, null, null, null, composer, 224646, 0, 1986
                )
                PrismSpacer.add(spacing, baseModifier, composer, 6)
                ZMPrismButton(
                    baseModifier, false, large, ButtonColors.Highlight, "Label", {},
                    null, null, null, null, null, composer, 224646, 0, 1986
                )
                PrismSpacer.add(spacing, baseModifier, composer, 6)
                ZMPrismButton(
                    baseModifier, false, large, ButtonColors.Neutral, "Label", {},
                    null, null, null, null, null, composer, 224646, 0, 1986
                )
                composer.W()
                composer.j()
                composer.W()
                composer.W()

                // Spacer between rows
                J_2.a(q_2.i(baseModifier, h_2.m(spacing)), composer, 6)

                // Third row: one color in each size
                composer.M(693286680)
                // The third row keeps the primary colour fixed and varies only the dimensions, in
                // the order large, medium, small.
                val rowPolicy3 = RowLayout.measurePolicy(alignment, arrangement.g(), composer, 0, -1323940314)
                val rowKeyHash3 = g_2.a(composer, 0)
                val rowLocals3 = composer.g()
                val rowFactory3 = nodeCompanion.a()
                val rowContent3 = x_2.b(baseModifier)
                if (composer.A() == null) {
                    g_2.c()
                }
                composer.l()
                if (composer.y()) {
                    composer.K(rowFactory3)
                } else {
                    composer.h()
                }
                val rowUpdater3 = b1_2.a(composer)
                val rowSetKeyHash3 = ComposeLayoutNodeSetter.setPolicyAndLocals(
                    nodeCompanion, rowUpdater3, rowPolicy3, rowUpdater3, rowLocals3
                )
                if (rowUpdater3.y() || rowUpdater3.N() != rowKeyHash3) {
                    ComposeNodeUpdater.updateCompositeKeyHash(rowKeyHash3, rowUpdater3, rowKeyHash3, rowSetKeyHash3)
                }
                ComposeLayoutInserter.insertContent(0, rowContent3, I0_2.a(I0_2.b(composer)), composer, 2058660585)
                ZMPrismButton(
                    baseModifier, false, large, primary, "Label", {},
                    null, null, null, null, null, composer, 224646, 0, 1986
                )
                PrismSpacer.add(spacing, baseModifier, composer, 6)
                // medium is declared mid-row here and reused by the fourth row. Likewise, small
                // below is reused there.
                val medium = ButtonDimensions.Medium
                ZMPrismButton(
                    baseModifier, false, medium, primary, "Label", {},
                    null, null, null, null, null, composer, 224646, 0, 1986
                )
                PrismSpacer.add(spacing, baseModifier, composer, 6)
                val small = ButtonDimensions.Small
                ZMPrismButton(
                    baseModifier, false, small, primary, "Label", {},
                    null, null, null, null, null, composer, 224646, 0, 1986
                )
                composer.W()
                composer.j()
                composer.W()
                composer.W()

                // Spacer between rows
                J_2.a(q_2.i(baseModifier, h_2.m(spacing)), composer, 6)

                // Fourth row: the same sizes with the flag passed explicitly
                composer.M(693286680)
                val rowPolicy4 = RowLayout.measurePolicy(alignment, arrangement.g(), composer, 0, -1323940314)
                val rowKeyHash4 = g_2.a(composer, 0)
                val rowLocals4 = composer.g()
                val rowFactory4 = nodeCompanion.a()
                val rowContent4 = x_2.b(baseModifier)
                if (composer.A() == null) {
                    g_2.c()
                }
                composer.l()
                if (composer.y()) {
                    composer.K(rowFactory4)
                } else {
                    composer.h()
                }
                val rowUpdater4 = b1_2.a(composer)
                val rowSetKeyHash4 = ComposeLayoutNodeSetter.setPolicyAndLocals(
                    nodeCompanion, rowUpdater4, rowPolicy4, rowUpdater4, rowLocals4
                )
                if (rowUpdater4.y() || rowUpdater4.N() != rowKeyHash4) {
                    ComposeNodeUpdater.updateCompositeKeyHash(rowKeyHash4, rowUpdater4, rowKeyHash4, rowSetKeyHash4)
                }
                ComposeLayoutInserter.insertContent(0, rowContent4, I0_2.a(I0_2.b(composer)), composer, 2058660585)
                // The fourth row matches the third in dimensions and colour. It differs only in
                // the trailing integers 224694 and 1984, where the other rows pass 224646 and
                // 1986.
                ZMPrismButton(
                    baseModifier, false, large, primary, "Label", {},
                    null, null, null, null, null, composer, 224694, 0, 1984
                )
                PrismSpacer.add(spacing, baseModifier, composer, 6)
                ZMPrismButton(
                    baseModifier, false, medium, primary, "Label", {},
                    null, null, null, null, null, composer, 224694, 0, 1984
                )
                PrismSpacer.add(spacing, baseModifier, composer, 6)
                ZMPrismButton(
                    baseModifier, false, small, primary, "Label", {},
                    null, null, null, null, null, composer, 224694, 0, 1984
                )
                composer.W()
                composer.j()
                composer.W()
                composer.W()

                // This spacer comes after the fourth row's closing tail, so it and the full-width
                // button below sit directly in the column, not inside any row.
                J_2.a(q_2.i(baseModifier, h_2.m(spacing)), composer, 6)

                // Full-width button
                ZMPrismButton(
                    q_2.h(baseModifier, 0.0f, 1, null), false, large, primary, "Label", {},
                    null, null, null, null, null, composer, 224646, 0, 1986
                )

                // Here the outer column's closing is delegated to ComposeGroupCloser.closeColumn,
                // and the trace end O() runs only when that call returns true. lambda2 and lambda3
                // instead write the four closing calls out and check H().
                if (ComposeGroupCloser.closeColumn(composer)) {
                    androidx.compose.runtime.d_2.O()
                }
            } else {
                // This is reached only when the masked changed bits equal 0b0010 and composer.d()
                // is true; in that case none of the column or rows above are built.
                composer.n()
            }
        }
    )

    /**
     * Column of four rows of icon buttons in three sizes.
     */
    val lambda2: (Composer, Int) -> Any? = k0.d_2.c(
        -131805189,
        false,
        { composer: Composer, changed: Int ->
            if ((changed and 0b1011) != 0b0010 || !composer.d()) {
                // The same guarded trace start as in lambda1, using this lambda's key -131805189,
                // which was also given to k0.d_2.c.
                if (androidx.compose.runtime.d_2.H()) {
                    androidx.compose.runtime.d_2.P(
                        -131805189,
                        changed,
                        -1,
                        "us.zoom.prism.compose.widgets.button.ComposableSingletons\$ZMPrismButtonKt.lambda-2.<anonymous> (ZMPrismButton.kt:276)"
                    )
                }
                // As in lambda1, only the outer column receives the background. The rows, icon
                // buttons and spacers all use the bare Modifier.
                val baseModifier = Modifier
                val modifier = androidx.compose.foundation.b_2.d(
                    baseModifier,
                    PrismTheme.colors(composer, 6).background(),
                    null,
                    2,
                    null
                )

                // Outer column node
                composer.M(-483455358)
                // The column again takes arrangement.h(). Here the rows pass the arrangement
                // object itself to RowLayoutHelper rather than arrangement.g().
                val arrangement = E.b_2.a
                val verticalArrangement = arrangement.h()
                val alignment = Alignment
                // The column is set up exactly as in lambda1; only the row setup and the children
                // differ.
                val columnPolicy = ColumnLayout.measurePolicy(alignment, verticalArrangement, composer, 0, -1323940314)
                val columnKeyHash = g_2.a(composer, 0)
                val columnLocals = composer.g()
                val nodeCompanion = N0.g_2.X2
                val columnFactory = nodeCompanion.a()
                val columnContent = x_2.b(modifier)
                // The same A() null check and g_2.c() call precede composer.l() for the column and
                // for each of the four rows.
                if (composer.A() == null) {
                    g_2.c()
                }
                composer.l()
                if (composer.y()) {
                    composer.K(columnFactory)
                } else {
                    composer.h()
                }
                // The column updater is created only after the composer.y() branch, so the policy
                // and locals are applied whichever branch ran.
                val columnUpdater = b1_2.a(composer)
                val columnSetKeyHash = ComposeLayoutNodeSetter.setPolicyAndLocals(
                    nodeCompanion, columnUpdater, columnPolicy, columnUpdater, columnLocals
                )
                // Same rule as in lambda1: the key-hash update is skipped only when y() is false
                // and N() already matches columnKeyHash.
                if (columnUpdater.y() || columnUpdater.N() != columnKeyHash) {
                    ComposeNodeUpdater.updateCompositeKeyHash(columnKeyHash, columnUpdater, columnKeyHash, columnSetKeyHash)
                }
                ComposeLayoutInserter.insertContent(0, columnContent, I0_2.a(I0_2.b(composer)), composer, 2058660585)
                val columnScope = j_2.a

                // First row
                val rowAlignment1 = alignment.i()
                composer.M(693286680)
                // Each row's policy is built from the shared arrangement, a fresh alignment.i()
                // result and the flag 48, under the shared key -1323940314.
                val rowPolicy1 = RowLayoutHelper.measurePolicy(arrangement, rowAlignment1, composer, 48, -1323940314)
                val rowKeyHash1 = g_2.a(composer, 0)
                val rowLocals1 = composer.g()
                val rowFactory1 = nodeCompanion.a()
                val rowContent1 = x_2.b(baseModifier)
                if (composer.A() == null) {
                    g_2.c()
                }
                composer.l()
                if (composer.y()) {
                    composer.K(rowFactory1)
                } else {
                    composer.h()
                }
                val rowUpdater1 = b1_2.a(composer)
                val rowSetKeyHash1 = ComposeLayoutNodeSetter.setPolicyAndLocals(
                    nodeCompanion, rowUpdater1, rowPolicy1, rowUpdater1, rowLocals1
                )
                if (rowUpdater1.y() || rowUpdater1.N() != rowKeyHash1) {
                    ComposeNodeUpdater.updateCompositeKeyHash(rowKeyHash1, rowUpdater1, rowKeyHash1, rowSetKeyHash1)
                }
                ComposeLayoutInserter.insertContent(0, rowContent1, I0_2.a(I0_2.b(composer)), composer, 2058660585)
                val rowScope = I_2.a
                // One icons source is shared by every button in this lambda, but p_2.a(icons) is
                // called again for each button, so no icon value is shared between calls.
                val icons = U.b_2.a_2.a
                val icon1 = p_2.a(icons)
                val large = IconButtonDimensions.Large
                val filled = IconButtonColors.Filled
                // Icon buttons pass false, null, dimensions, colours, an icon and an empty click
                // lambda. The first and third rows use the trailing integers 1600518 and 6.
                ZMPrismIconButton(baseModifier, false, null, large, filled, icon1, {}, composer, 1600518, 6)
                // spacing is declared after the first icon button and reused for every later
                // horizontal and vertical gap in this lambda.
                val spacing = 10f
                // Horizontal gaps inside rows use q_2.w with the spacing, while the gaps between
                // rows use q_2.i with the same value.
                J_2.a(q_2.w(baseModifier, h_2.m(spacing)), composer, 6)
                val icon2 = p_2.a(icons)
                val medium = IconButtonDimensions.Medium
                ZMPrismIconButton(baseModifier, false, null, medium, filled, icon2, {}, composer, 1600518, 6)
                J_2.a(q_2.w(baseModifier, h_2.m(spacing)), composer, 6)
                val icon3 = p_2.a(icons)
                val small = IconButtonDimensions.Small
                ZMPrismIconButton(baseModifier, false, null, small, filled, icon3, {}, composer, 1600518, 6)
                composer.W()
                composer.j()
                composer.W()
                composer.W()

                // Spacer between rows
                J_2.a(q_2.i(baseModifier, h_2.m(spacing)), composer, 6)

                // Second row: the flag passed explicitly
                val rowAlignment2 = alignment.i()
                composer.M(693286680)
                // The second row is built exactly like the first. The differences are confined to
                // the button calls.
                val rowPolicy2 = RowLayoutHelper.measurePolicy(arrangement, rowAlignment2, composer, 48, -1323940314)
                val rowKeyHash2 = g_2.a(composer, 0)
                val rowLocals2 = composer.g()
                val rowFactory2 = nodeCompanion.a()
                val rowContent2 = x_2.b(baseModifier)
                if (composer.A() == null) {
                    g_2.c()
                }
                composer.l()
                if (composer.y()) {
                    composer.K(rowFactory2)
                } else {
                    composer.h()
                }
                val rowUpdater2 = b1_2.a(composer)
                val rowSetKeyHash2 = ComposeLayoutNodeSetter.setPolicyAndLocals(
                    nodeCompanion, rowUpdater2, rowPolicy2, rowUpdater2, rowLocals2
                )
                if (rowUpdater2.y() || rowUpdater2.N() != rowKeyHash2) {
                    ComposeNodeUpdater.updateCompositeKeyHash(rowKeyHash2, rowUpdater2, rowKeyHash2, rowSetKeyHash2)
                }
                ComposeLayoutInserter.insertContent(0, rowContent2, I0_2.a(I0_2.b(composer)), composer, 2058660585)
                // The second row passes the p_2.a result inline and uses the trailing integers
                // 1600566 and 4 instead of 1600518 and 6, with the same sizes and Filled colours
                // as the first row.
                ZMPrismIconButton(baseModifier, false, null, large, filled, p_2.a(icons), {}, composer, 1600566, 4)
                J_2.a(q_2.w(baseModifier, h_2.m(spacing)), composer, 6)
                ZMPrismIconButton(baseModifier, false, null, medium, filled, p_2.a(icons), {}, composer, 1600566, 4)
                J_2.a(q_2.w(baseModifier, h_2.m(spacing)), composer, 6)
                ZMPrismIconButton(baseModifier, false, null, small, filled, p_2.a(icons), {}, composer, 1600566, 4)
                composer.W()
                composer.j()
                composer.W()
                composer.W()

                // Spacer between rows
                J_2.a(q_2.i(baseModifier, h_2.m(spacing)), composer, 6)

                // Third row: icon colors
                val rowAlignment3 = alignment.i()
                composer.M(693286680)
                // The third row repeats the node sequence and switches the colours from Filled to
                // Icon.
                val rowPolicy3 = RowLayoutHelper.measurePolicy(arrangement, rowAlignment3, composer, 48, -1323940314)
                val rowKeyHash3 = g_2.a(composer, 0)
                val rowLocals3 = composer.g()
                val rowFactory3 = nodeCompanion.a()
                val rowContent3 = x_2.b(baseModifier)
                if (composer.A() == null) {
                    g_2.c()
                }
                composer.l()
                if (composer.y()) {
                    composer.K(rowFactory3)
                } else {
                    composer.h()
                }
                val rowUpdater3 = b1_2.a(composer)
                val rowSetKeyHash3 = ComposeLayoutNodeSetter.setPolicyAndLocals(
                    nodeCompanion, rowUpdater3, rowPolicy3, rowUpdater3, rowLocals3
                )
                if (rowUpdater3.y() || rowUpdater3.N() != rowKeyHash3) {
                    ComposeNodeUpdater.updateCompositeKeyHash(rowKeyHash3, rowUpdater3, rowKeyHash3, rowSetKeyHash3)
                }
                ComposeLayoutInserter.insertContent(0, rowContent3, I0_2.a(I0_2.b(composer)), composer, 2058660585)
                val icon4 = p_2.a(icons)
                val iconOnly = IconButtonColors.Icon
                // iconOnly is declared in the third row and reused in the fourth, so both rows
                // show the Icon colours in large, medium and small.
                ZMPrismIconButton(baseModifier, false, null, large, iconOnly, icon4, {}, composer, 1600518, 6)
                J_2.a(q_2.w(baseModifier, h_2.m(spacing)), composer, 6)
                ZMPrismIconButton(baseModifier, false, null, medium, iconOnly, p_2.a(icons), {}, composer, 1600518, 6)
                J_2.a(q_2.w(baseModifier, h_2.m(spacing)), composer, 6)
                ZMPrismIconButton(baseModifier, false, null, small, iconOnly, p_2.a(icons), {}, composer, 1600518, 6)
                composer.W()
                composer.j()
                composer.W()
                composer.W()

                // Spacer between rows
                J_2.a(q_2.i(baseModifier, h_2.m(spacing)), composer, 6)

                // Fourth row: icon colors with the flag passed explicitly
                val rowAlignment4 = alignment.i()
                composer.M(693286680)
                // The fourth row pairs the Icon colours with the 1600566 and 4 trailing integers,
                // mirroring how the second row relates to the first.
                val rowPolicy4 = RowLayoutHelper.measurePolicy(arrangement, rowAlignment4, composer, 48, -1323940314)
                val rowKeyHash4 = g_2.a(composer, 0)
                val rowLocals4 = composer.g()
                val rowFactory4 = nodeCompanion.a()
                val rowContent4 = x_2.b(baseModifier)
                if (composer.A() == null) {
                    g_2.c()
                }
                composer.l()
                if (composer.y()) {
                    composer.K(rowFactory4)
                } else {
                    composer.h()
                }
                val rowUpdater4 = b1_2.a(composer)
                val rowSetKeyHash4 = ComposeLayoutNodeSetter.setPolicyAndLocals(
                    nodeCompanion, rowUpdater4, rowPolicy4, rowUpdater4, rowLocals4
                )
                if (rowUpdater4.y() || rowUpdater4.N() != rowKeyHash4) {
                    ComposeNodeUpdater.updateCompositeKeyHash(rowKeyHash4, rowUpdater4, rowKeyHash4, rowSetKeyHash4)
                }
                ComposeLayoutInserter.insertContent(0, rowContent4, I0_2.a(I0_2.b(composer)), composer, 2058660585)
                // As in the second row, each button fetches its icon inline from p_2.a(icons).
                ZMPrismIconButton(baseModifier, false, null, large, iconOnly, p_2.a(icons), {}, composer, 1600566, 4)
                J_2.a(q_2.w(baseModifier, h_2.m(spacing)), composer, 6)
                ZMPrismIconButton(baseModifier, false, null, medium, iconOnly, p_2.a(icons), {}, composer, 1600566, 4)
                J_2.a(q_2.w(baseModifier, h_2.m(spacing)), composer, 6)
                ZMPrismIconButton(baseModifier, false, null, small, iconOnly, p_2.a(icons), {}, composer, 1600566, 4)
                // This tail ends the fourth row; the identical tail that follows ends the outer
                // column. Both are needed, because each node opened above is paired with one such
                // tail.
                composer.W()
                composer.j()
                composer.W()
                composer.W()

                // Closes the outer column
                composer.W()
                composer.j()
                composer.W()
                composer.W()

                // O() is guarded by the same H() check as the trace start, so the start and end
                // calls depend on the same condition.
                if (androidx.compose.runtime.d_2.H()) {
                    androidx.compose.runtime.d_2.O()
                }
            } else {
                // Same skip path as in lambda1: composer.n() runs in place of building the column.
                composer.n()
            }
        }
    )

    /**
     * Column of two rows of feature buttons with a label and an icon, large and small.
     */
    val lambda3: (Composer, Int) -> Any? = k0.d_2.c(
        -1920239484,
        false,
        { composer: Composer, changed: Int ->
            if ((changed and 0b1011) != 0b0010 || !composer.d()) {
                // The trace start for lambda3 uses key -1920239484, the same value given to
                // k0.d_2.c for this lambda.
                if (androidx.compose.runtime.d_2.H()) {
                    androidx.compose.runtime.d_2.P(
                        -1920239484,
                        changed,
                        -1,
                        "us.zoom.prism.compose.widgets.button.ComposableSingletons\$ZMPrismButtonKt.lambda-3.<anonymous> (ZMPrismButton.kt:480)"
                    )
                }
                // Only the outer column takes the theme background; the feature buttons and
                // spacers use the bare Modifier.
                val baseModifier = Modifier
                val modifier = androidx.compose.foundation.b_2.d(
                    baseModifier,
                    PrismTheme.colors(composer, 6).background(),
                    null,
                    2,
                    null
                )

                // Outer column node
                composer.M(-483455358)
                val arrangement = E.b_2.a
                val verticalArrangement = arrangement.h()
                val alignment = Alignment
                // The column setup matches lambda1 and lambda2; the two rows below follow the
                // RowLayoutHelper pattern of lambda2.
                val columnPolicy = ColumnLayout.measurePolicy(alignment, verticalArrangement, composer, 0, -1323940314)
                val columnKeyHash = g_2.a(composer, 0)
                val columnLocals = composer.g()
                val nodeCompanion = N0.g_2.X2
                val columnFactory = nodeCompanion.a()
                val columnContent = x_2.b(modifier)
                // The A() null check and g_2.c() again come before composer.l() for the column and
                // for both rows.
                if (composer.A() == null) {
                    g_2.c()
                }
                composer.l()
                if (composer.y()) {
                    composer.K(columnFactory)
                } else {
                    composer.h()
                }
                // The updater returned by b1_2.a receives the column's policy and locals before
                // the key hash is checked.
                val columnUpdater = b1_2.a(composer)
                val columnSetKeyHash = ComposeLayoutNodeSetter.setPolicyAndLocals(
                    nodeCompanion, columnUpdater, columnPolicy, columnUpdater, columnLocals
                )
                // Same rule as the other lambdas: the update is skipped only when y() is false and
                // N() equals the fresh columnKeyHash.
                if (columnUpdater.y() || columnUpdater.N() != columnKeyHash) {
                    ComposeNodeUpdater.updateCompositeKeyHash(columnKeyHash, columnUpdater, columnKeyHash, columnSetKeyHash)
                }
                ComposeLayoutInserter.insertContent(0, columnContent, I0_2.a(I0_2.b(composer)), composer, 2058660585)
                val columnScope = j_2.a

                // Large feature buttons
                val rowAlignment1 = alignment.i()
                composer.M(693286680)
                // The large row uses the shared arrangement, alignment.i() and 48, like every row
                // in lambda2.
                val rowPolicy1 = RowLayoutHelper.measurePolicy(arrangement, rowAlignment1, composer, 48, -1323940314)
                val rowKeyHash1 = g_2.a(composer, 0)
                val rowLocals1 = composer.g()
                val rowFactory1 = nodeCompanion.a()
                val rowContent1 = x_2.b(baseModifier)
                if (composer.A() == null) {
                    g_2.c()
                }
                composer.l()
                if (composer.y()) {
                    composer.K(rowFactory1)
                } else {
                    composer.h()
                }
                val rowUpdater1 = b1_2.a(composer)
                val rowSetKeyHash1 = ComposeLayoutNodeSetter.setPolicyAndLocals(
                    nodeCompanion, rowUpdater1, rowPolicy1, rowUpdater1, rowLocals1
                )
                if (rowUpdater1.y() || rowUpdater1.N() != rowKeyHash1) {
                    ComposeNodeUpdater.updateCompositeKeyHash(rowKeyHash1, rowUpdater1, rowKeyHash1, rowSetKeyHash1)
                }
                ComposeLayoutInserter.insertContent(0, rowContent1, I0_2.a(I0_2.b(composer)), composer, 2058660585)
                val rowScope = I_2.a
                // Feature buttons obtain their icons with i_2.a(icons), whereas lambda2 uses
                // p_2.a(icons); each button makes its own call.
                val icons = U.b_2.a_2.a
                val icon1 = i_2.a(icons)
                val large = FeatureButtonDimensions.Large
                val highlight = FeatureButtonColors.Highlight
                // Feature buttons pass false, null, dimensions, colours, "Label", an icon and an
                // empty click lambda, with the trailing integers 12807174 and 6.
                ZMPrismFeatureButton(
                    baseModifier, false, null, large, highlight, "Label", icon1, {}, composer, 12807174, 6
                )
                // The spacing is declared after the first feature button and then used for every
                // gap in this lambda.
                val spacing = 10f
                J_2.a(q_2.w(baseModifier, h_2.m(spacing)), composer, 6)
                val icon2 = i_2.a(icons)
                val primary = FeatureButtonColors.Primary
                ZMPrismFeatureButton(
                    baseModifier, false, null, large, primary, "Label", icon2, {}, composer, 12807174, 6
                )
                J_2.a(q_2.w(baseModifier, h_2.m(spacing)), composer, 6)
                val icon3 = i_2.a(icons)
                val danger = FeatureButtonColors.Danger
                ZMPrismFeatureButton(
                    baseModifier, false, null, large, danger, "Label", icon3, {}, composer, 12807174, 6
                )
                J_2.a(q_2.w(baseModifier, h_2.m(spacing)), composer, 6)
                // The fourth button in each row repeats the Danger colours but passes 12807222 and
                // 4 instead of 12807174 and 6.
                ZMPrismFeatureButton(
                    baseModifier, false, null, large, danger, "Label", i_2.a(icons), {}, composer, 12807222, 4
                )
                composer.W()
                composer.j()
                composer.W()
                composer.W()

                // Spacer between rows
                J_2.a(q_2.i(baseModifier, h_2.m(spacing)), composer, 6)

                // Small feature buttons
                val rowAlignment2 = alignment.i()
                composer.M(693286680)
                // The small row repeats the node sequence of the large row; only the dimensions
                // passed to the buttons change.
                val rowPolicy2 = RowLayoutHelper.measurePolicy(arrangement, rowAlignment2, composer, 48, -1323940314)
                val rowKeyHash2 = g_2.a(composer, 0)
                val rowLocals2 = composer.g()
                val rowFactory2 = nodeCompanion.a()
                val rowContent2 = x_2.b(baseModifier)
                if (composer.A() == null) {
                    g_2.c()
                }
                composer.l()
                if (composer.y()) {
                    composer.K(rowFactory2)
                } else {
                    composer.h()
                }
                val rowUpdater2 = b1_2.a(composer)
                val rowSetKeyHash2 = ComposeLayoutNodeSetter.setPolicyAndLocals(
                    nodeCompanion, rowUpdater2, rowPolicy2, rowUpdater2, rowLocals2
                )
                if (rowUpdater2.y() || rowUpdater2.N() != rowKeyHash2) {
                    ComposeNodeUpdater.updateCompositeKeyHash(rowKeyHash2, rowUpdater2, rowKeyHash2, rowSetKeyHash2)
                }
                ComposeLayoutInserter.insertContent(0, rowContent2, I0_2.a(I0_2.b(composer)), composer, 2058660585)
                // small is declared here, so the four buttons of this row mirror the large row's
                // Highlight, Primary, Danger, Danger order.
                val icon4 = i_2.a(icons)
                val small = FeatureButtonDimensions.Small
                ZMPrismFeatureButton(
                    baseModifier, false, null, small, highlight, "Label", icon4, {}, composer, 12807174, 6
                )
                J_2.a(q_2.w(baseModifier, h_2.m(spacing)), composer, 6)
                ZMPrismFeatureButton(
                    baseModifier, false, null, small, primary, "Label", i_2.a(icons), {}, composer, 12807174, 6
                )
                J_2.a(q_2.w(baseModifier, h_2.m(spacing)), composer, 6)
                ZMPrismFeatureButton(
                    baseModifier, false, null, small, danger, "Label", i_2.a(icons), {}, composer, 12807174, 6
                )
                J_2.a(q_2.w(baseModifier, h_2.m(spacing)), composer, 6)
                // As in the large row, the last button differs only in its trailing integers,
                // 12807222 and 4.
                ZMPrismFeatureButton(
                    baseModifier, false, null, small, danger, "Label", i_2.a(icons), {}, composer, 12807222, 4
                )
                // This tail closes the small row, and the following identical tail closes the
                // outer column. Removing either one would leave a node opened above without its
                // closing calls.
                composer.W()
                composer.j()
                composer.W()
                composer.W()

                // Closes the outer column
                composer.W()
                composer.j()
                composer.W()
                composer.W()

                // The trace end runs under the same H() check as the trace start for this lambda.
                if (androidx.compose.runtime.d_2.H()) {
                    androidx.compose.runtime.d_2.O()
                }
            } else {
                // This branch is taken only when the masked changed bits equal 0b0010 and
                // composer.d() is true, so neither row is built.
                composer.n()
            }
        }
    )
}
