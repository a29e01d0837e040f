/*
 * Adds one selectable row per string to a lazy list and marks the row whose index equals the
 * shared selected index. Clicking a row first stores its index in that state and then calls the
 * optional listener, so the selection updates even when no listener is set. Every row but the last
 * shows a divider: with three items, rows 0 and 1 have one and row 2 does not.
 */
package us.zoom.prism.compose.widgets.dialog

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableIntState

internal class ZMSingleSelectAlertDialogListComposable(
    private val items: List<String>,
    private val selectedIndex: MutableIntState,
    private val onListItemClicked: ((Int) -> Unit)?,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        val list = items
        // Because keys are null, rows are identified by their position in the list.
        lazyListScope.items(
            count = list.size,
            key = null,
            // Every item shares the same (null) content type
            contentType = { index ->
                list[index]
                null
            },
            itemContent = { index ->
                val item = list[index]

                val isSelected = selectedIndex.intValue == index
                val isNotLast = index < list.lastIndex

                val onClick: () -> Unit = remember(selectedIndex, index, onListItemClicked) {
                    {
                        // Because the state is written before the callback runs, the listener
                        // already sees the new selection.
                        selectedIndex.intValue = index
                        onListItemClicked?.invoke(index)
                    }
                }

                DialogListItem(
                    selected = isSelected,
                    showDivider = isNotLast,
                    text = item,
                    onClick = onClick,
                )
            },
        )
    }
}
