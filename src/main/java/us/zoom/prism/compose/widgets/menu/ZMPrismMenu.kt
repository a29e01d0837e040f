/*
 * Wraps the Material 3 dropdown menu and its items in Prism styling, and adds a preview. ZMMenu
 * gives its nested DropdownMenu 12.dp rounded corners by locally overriding the extraSmall theme
 * shape. ZMMenuItem renders each entry as a DropdownMenuItem with colours from a
 * ZMMenuItemVariations and with fixed text size, height and padding. Callers own the expanded
 * flag, and ZMMenuItem calls go inside ZMMenu's content lambda, as the preview shows.
 */
package us.zoom.prism.compose.widgets.menu

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import us.zoom.proguard.PrismIcons
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor

@Composable
@Preview
fun PreviewMenu() {
    ZMPrismTheme(
        flavor = ZMPrismThemeFlavor.DefaultFlavor,
    ) {
        // remember keeps the flag across recompositions. It starts false, and only the dismiss
        // callback below writes to it, setting it to false.
        val expanded = remember { mutableStateOf(false) }
        // fillMaxSize followed by wrapContentSize(TopStart) shrinks the content to its children
        // and places it at the top-left, which is where the menu anchors.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .wrapContentSize(Alignment.TopStart)
        ) {
            ZMMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                // Each icon is 20.dp and has a null contentDescription, so accessibility services
                // treat it as decorative and read only the item text.
                ZMMenuItem(
                    text = "Text",
                    onClick = {},
                    leadingIcon = {
                        Icon(
                            PrismIcons.Class, contentDescription = null,
                            modifier = Modifier
                                .size(20.dp)
                        )
                    },
                )
                ZMMenuItem(
                    text = "Text",
                    onClick = {},
                    leadingIcon = {
                        Icon(
                            PrismIcons.Class, contentDescription = null,
                            modifier = Modifier
                                .size(20.dp)
                        )
                    },
                )
                ZMMenuItem(
                    text = "Text",
                    onClick = {},
                    leadingIcon = {
                        Icon(
                            PrismIcons.Class, contentDescription = null,
                            modifier = Modifier
                                .size(20.dp)
                        )
                    },
                )
            }
        }
    }
}

/**
 * Keeps no state of its own: expanded and onDismissRequest go straight to DropdownMenu, so the
 * caller must set expanded to false on dismiss or the menu stays open.
 */
@Composable
fun ZMMenu(
    modifier: Modifier = Modifier,
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    content: @Composable (ColumnScope.() -> Unit)
) {
    // The dropdown container takes its corner shape from the extraSmall theme shape
    MaterialTheme(
        shapes = MaterialTheme.shapes.copy(
            extraSmall = RoundedCornerShape(
                size = 12.dp
            )
        )
    ) {
        // Only this menu and its children see the 12.dp extraSmall shape, because copy leaves
        // every other shape slot at the outer theme's value.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismissRequest,
            modifier = modifier,
            content = content,
        )
    }
}

/**
 * Passing enabled = false switches the item to the outline colours from its variation and makes
 * DropdownMenuItem stop responding to clicks.
 */
@Composable
fun ZMMenuItem(
    variation: ZMMenuItemVariations = ZMMenuItemVariations.Default,
    text: String,
    onClick: () -> Unit,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    enabled: Boolean = true
) {
    // Only a minimum height is set, so an item grows taller when its text wraps. Callers cannot
    // pass their own modifier.
    val modifier = Modifier
        .sizeIn(minHeight = 56.dp)

    // Read inside composition because the colors getter is @Composable and uses the current theme.
    val colors = variation.colors

    // Vertical padding is zero, so an item's height comes from its content and the 56.dp minimum.
    val contentPadding = PaddingValues(
        horizontal = 12.dp,
    )

    // Example: text at least 140.dp wide plus 12.dp of padding on each side makes an item with no
    // icons at least 164.dp wide.
    DropdownMenuItem(
        text = {
            Text(
                text = text,
                modifier = Modifier.sizeIn(minWidth = 140.dp), // min width 140
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
                lineHeight = 24.sp,
            )
        },
        onClick = onClick,
        modifier = modifier,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        enabled = enabled,
        colors = colors,
        contentPadding = contentPadding,
    )
}
