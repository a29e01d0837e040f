/*
 * Renders a row of text tabs in three layouts built on Material 3 tab rows. The first is a fixed
 * row that shares the width among all tabs, the second a scrollable row, and the third a
 * scrollable row that shrinks to its content so an enclosing Box can align it. All three use
 * ZMTabIndicator for the underline under the selected tab, ZMTabDivider for the bottom line, and
 * colors read from a ZMTabsVariations value. The caller owns the selection: the index it passes
 * picks the highlighted tab and the indicator. A click only reports the tapped index through
 * onClickTab, so the caller must pass that index back for the selection to move.
 */
package us.zoom.prism.compose.widgets.tabs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor

/**
 * Tabs split the row width equally, as TabRow lays them out, so long labels get no extra room and
 * do not scroll.
 */
@Composable
fun ZMFixedTabs(
    modifier: Modifier = Modifier,
    variation: ZMTabsVariations = ZMTabsVariations.Default,
    selectedTabIndex: Int,
    tabs: List<String>,
    onClickTab: (index: Int) -> Unit
) {
    // Container and content colors are transparent so the row paints no background of its own;
    // each Tab sets its label color from the variation instead.
    TabRow(
        selectedTabIndex = selectedTabIndex,
        modifier = modifier,
        containerColor = Color.Transparent,
        contentColor = Color.Transparent,
        indicator = { tabPositions ->
            ZMTabIndicator(selectedTabIndex, tabPositions, variation)
        },
        divider = {
            ZMTabDivider(variation)
        },
        tabs = {
            tabs.forEachIndexed { index, text ->
                Tab(
                    selected = (index == selectedTabIndex),
                    onClick = {
                        onClickTab(index)
                    },
                    selectedContentColor = variation.selectedContentColor,
                    unselectedContentColor = variation.unselectedContentColor
                ) {
                    // Color.Unspecified makes the label use the content color the Tab provides,
                    // which switches between the variation's selected and unselected colors.
                    Text(
                        text = text,
                        modifier = Modifier.padding(vertical = 14.dp),
                        color = Color.Unspecified,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 20.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    )
}

/**
 * Tabs keep their label width here, and the row scrolls sideways when their total width exceeds
 * the space given.
 */
@Composable
fun ZMScrollableTabs(
    modifier: Modifier = Modifier,
    variation: ZMTabsVariations = ZMTabsVariations.Default,
    selectedTabIndex: Int,
    tabs: List<String>,
    onClickTab: (index: Int) -> Unit
) {
    // The 52 dp start inset is added after the caller's modifier, and edgePadding 0 removes the
    // row's own side inset, so the first tab begins exactly at that inset.
    ScrollableTabRow(
        selectedTabIndex = selectedTabIndex,
        modifier = modifier.padding(start = 52.dp),
        containerColor = Color.Transparent,
        contentColor = Color.Transparent,
        edgePadding = 0.dp,
        indicator = { tabPositions ->
            ZMTabIndicator(selectedTabIndex, tabPositions, variation)
        },
        divider = {
            ZMTabDivider(variation)
        },
        tabs = {
            tabs.forEachIndexed { index, text ->
                Tab(
                    selected = (index == selectedTabIndex),
                    onClick = {
                        onClickTab(index)
                    },
                    selectedContentColor = variation.selectedContentColor,
                    unselectedContentColor = variation.unselectedContentColor
                ) {
                    ZMScrollableTabText(text)
                }
            }
        }
    )
}

/**
 * Takes only the width its tabs need, capped at the available width, so contentAlignment can
 * position a short row inside the Box instead of the row stretching across it.
 */
@Composable
fun ZMAlignedScrollableTabs(
    modifier: Modifier = Modifier,
    contentAlignment: Alignment = Alignment.Center,
    variation: ZMTabsVariations = ZMTabsVariations.Default,
    selectedTabIndex: Int,
    tabs: List<String>,
    onClickTab: (index: Int) -> Unit
) {
    Box(
        modifier = modifier,
        contentAlignment = contentAlignment
    ) {
        // The tab texts are only measured to size the tab row; the last child is the row itself.
        Layout(
            content = {
                tabs.forEach {
                    ZMScrollableTabText(text = it)
                }
                ScrollableTabRow(
                    selectedTabIndex = selectedTabIndex,
                    modifier = Modifier.fillMaxWidth(),
                    containerColor = Color.Transparent,
                    contentColor = Color.Transparent,
                    edgePadding = 0.dp,
                    indicator = { tabPositions ->
                        ZMTabIndicator(selectedTabIndex, tabPositions, variation)
                    },
                    divider = {
                        ZMTabDivider(variation)
                    },
                    tabs = {
                        tabs.forEachIndexed { index, text ->
                            Tab(
                                selected = (index == selectedTabIndex),
                                onClick = {
                                    onClickTab(index)
                                },
                                selectedContentColor = variation.selectedContentColor,
                                unselectedContentColor = variation.unselectedContentColor
                            ) {
                                ZMScrollableTabText(text)
                            }
                        }
                    }
                )
            }
        ) { measurables, constraints ->

            val maxWidth = constraints.maxWidth

            // Each label is measured alone under the incoming constraints to learn its natural
            // width; these placeables are never placed, so the labels are drawn only inside the
            // row.
            val tabScrollableConstraints = measurables
                .subList(0, measurables.size - 1)
                .map {
                    it.measure(constraints)
                }

            // Minimum width counted per tab: a label narrower than this adds this width to the
            // total instead of its own.
            val tabScrollableWidth = 90.dp.roundToPx()

            // At density 1, label widths of 60, 120 and 200 px give 90 + 120 + 200 = 410 px.
            val tabsRowWidth = tabScrollableConstraints.sumOf {
                if (it.width < tabScrollableWidth)
                    tabScrollableWidth
                else
                    it.width
            }

            // The row's maximum width is capped at the smaller of the available and summed widths,
            // so fillMaxWidth fills only that; with 410 px needed and 360 px available it gets 360
            // px and scrolls.
            val tabsRowPlaceable = measurables
                .last()
                .measure(constraints = constraints.copy(
                    maxWidth = minOf(maxWidth, tabsRowWidth)
                ))

            // The layout reports the same capped width, so with 300 px needed inside 360 px the
            // Box sees a 300 px child and aligns it by contentAlignment.
            val width = minOf(maxWidth, tabsRowWidth)
            val height = tabsRowPlaceable.height

            layout(
                width = width,
                height = height
            ) {
                // Only the row is placed, at the layout origin, and its measured height becomes
                // the layout height.
                tabsRowPlaceable.place(0, 0)
            }
        }
    }
}

/**
 * Preview of three fixed tabs with the third selected.
 */
@Preview
@Composable
fun PreviewFixedTabs() {
    ZMPrismTheme(
        flavor = ZMPrismThemeFlavor.DefaultFlavor
    ) {
        ZMFixedTabs(
            selectedTabIndex = 2,
            tabs = DEFAULT_TAB_VALUES,
            onClickTab = {}
        )
    }
}

/**
 * Preview of six scrollable tabs with the second selected.
 */
@Preview
@Composable
fun PreviewScrollableTabs() {
    ZMPrismTheme(
        flavor = ZMPrismThemeFlavor.DefaultFlavor
    ) {
        ZMScrollableTabs(
            selectedTabIndex = 1,
            tabs = LONG_TAB_VALUES,
            onClickTab = {}
        )
    }
}

/**
 * Index 5 selects the last of the six preview tabs.
 */
@Preview
@Composable
fun PreviewAlignedScrollableTabs() {
    ZMPrismTheme(
        flavor = ZMPrismThemeFlavor.DefaultFlavor
    ) {
        ZMAlignedScrollableTabs(
            selectedTabIndex = 5,
            tabs = LONG_TAB_VALUES,
            onClickTab = {}
        )
    }
}

@Composable
private fun ZMScrollableTabText(text: String) {
    // The 16 dp horizontal padding is part of the measured width, and this same composable is used
    // both in the sizing pass and inside the row, so the two measurements match.
    Text(
        text = text,
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 14.dp),
        color = Color.Unspecified,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        lineHeight = 20.sp,
        textAlign = TextAlign.Center,
    )
}

/**
 * Draws a 2 dp bar moved to the selected tab's position. When the index is not below the number of
 * positions, for example with an empty tab list, nothing is drawn instead of reading past the
 * list.
 */
@Composable
private fun ZMTabIndicator(
    selectedTabIndex: Int,
    tabPositions: List<TabPosition>,
    variation: ZMTabsVariations
) {
    if (selectedTabIndex < tabPositions.size) {
        with(TabRowDefaults) {
            Indicator(
                modifier = Modifier.tabIndicatorOffset(
                    currentTabPosition = tabPositions[selectedTabIndex]
                ),
                height = 2.dp,
                color = variation.indicatorColor
            )
        }
    }
}

/**
 * A 1 dp line in the variation's divider color, which the tab row draws along its bottom under the
 * tabs.
 */
@Composable
private fun ZMTabDivider(variation: ZMTabsVariations) {
    Divider(
        thickness = 1.dp,
        color = variation.dividerColor
    )
}

/**
 * Sample labels used only by the previews above.
 */
private val DEFAULT_TAB_VALUES = listOf("Tab 1", "Tab 2", "Tab 3")
private val LONG_TAB_VALUES = listOf("Tab 1", "Tab 2", "Tab 3", "Tab 4", "Tab 5", "Tab 6")
