/*
 * Holds three composable lambdas that each remember a selected index, build numbered labels and
 * show one tab widget in a top-start column painted with the theme background. A tab click passes
 * its index to onClickTab, which writes the state so the widget recomposes with the new selection.
 * The lambdas differ only in widget and label count: fixed with three, scrollable with five, and
 * aligned scrollable with six placed at CenterStart.
 */
package us.zoom.prism.compose.widgets.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import us.zoom.proguard.PrismTheme

internal object ZMPrismTabsComposableSingletons {
    val lambda1: @Composable () -> Unit = {
        var selectedIndex by remember {
            // The index starts at zero, so the first label is selected. remember keeps it across
            // recompositions, so it resets only when the lambda leaves composition.
            mutableStateOf(0)
        }
        val fixedTabLabels = mutableListOf<String>()
        for (count in 1..3) {
            // The list is rebuilt on every recomposition, giving "Tab 1", "Tab 2" and "Tab 3" each
            // time; it is not remembered.
            fixedTabLabels.add("Tab $count")
        }
        Column(
            modifier = Modifier
                .background(color = PrismTheme.colors.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The click callback stores whatever index the widget reports, with no bounds check
            // against the three labels.
            ZMFixedTabs(
                selectedTabIndex = selectedIndex,
                onClickTab = { selectedIndex = it },
                modifier = Modifier
                    .fillMaxWidth(),
                variation = ZMTabsVariations.Default,
                tabs = fixedTabLabels
            )
        }
    }

    val lambda2: @Composable () -> Unit = {
        var selectedIndex by remember {
            mutableStateOf(0)
        }
        val scrollableTabLabels = mutableListOf<String>()
        for (count in 1..5) {
            // Five labels, against three in the fixed sample, so this variant is given more tabs
            // than the fixed one.
            scrollableTabLabels.add("Tab $count")
        }
        Column(
            modifier = Modifier
                .background(color = PrismTheme.colors.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ZMScrollableTabs(
                selectedTabIndex = selectedIndex,
                onClickTab = { selectedIndex = it },
                modifier = Modifier
                    .fillMaxWidth(),
                variation = ZMTabsVariations.Default,
                tabs = scrollableTabLabels
            )
        }
    }

    val lambda3: @Composable () -> Unit = {
        var selectedIndex by remember {
            mutableStateOf(0)
        }
        val alignedScrollableTabLabels = mutableListOf<String>()
        for (count in 1..6) {
            // Six labels, the most of the three samples, built the same way as the others.
            alignedScrollableTabLabels.add("Tab $count")
        }
        Column(
            modifier = Modifier
                .background(color = PrismTheme.colors.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This variant alone takes a contentAlignment, set here to CenterStart; otherwise it
            // is wired like the other two.
            ZMAlignedScrollableTabs(
                selectedTabIndex = selectedIndex,
                onClickTab = { selectedIndex = it },
                modifier = Modifier
                    .fillMaxWidth(),
                contentAlignment = Alignment.CenterStart,
                variation = ZMTabsVariations.Default,
                tabs = alignedScrollableTabLabels
            )
        }
    }
}
