package us.zoom.prism.compose.widgets.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.prism.compose.widgets.button.ButtonColors
import us.zoom.prism.compose.widgets.button.ButtonSize
import us.zoom.prism.compose.widgets.button.ZmBasicButton
import us.zoom.prism.compose.widgets.divider.ZMDivider
import us.zoom.prism.compose.widgets.radiobutton.ZMRadioButton

/**
 * A dialog that allows the user to select a single option from a list of options.
 * @param modifier the modifier for the dialog
 * @param variation the variation of the dialog. @see [ZMAlertDialogVariations]
 * @param text the text of the dialog
 * @param title the title of the dialog
 * @param confirmText the text of the confirm button
 * @param dismissText the text of the dismiss button
 * @param confirmBtnEnabled whether the confirm button is enabled
 * @param dismissBtnEnabled whether the dismiss button is enabled
 * @param onConfirmBtnClicked the action to perform when the confirm button is clicked
 * @param onDismissBtnClicked the action to perform when the dismiss button is clicked
 * @param items the list of items to display
 * @param defaultSelectedIndex the default selected index
 * @param onListItemClicked the action to perform when a list item is clicked, callback param is the index of the clicked item
 */
@Composable
fun ZMSingleSelectAlertDialog(
    modifier: Modifier = Modifier,
    variation: ZMAlertDialogVariations = ZMAlertDialogVariations.Default,
    confirmText: String,
    dismissText: String? = null,
    confirmBtnEnabled: Boolean = true,
    dismissBtnEnabled: Boolean = true,
    onConfirmBtnClicked: () -> Unit,
    onDismissBtnClicked: (() -> Unit)? = null,
    title: String? = null,
    text: String? = null,
    items: List<String>,
    defaultSelectedIndex: Int,
    onListItemClicked: ((index: Int) -> Unit)? = null
) {
    // remember has no key, so defaultSelectedIndex is read only on first composition and later
    // changes are ignored. An index outside 0..items.size-1 leaves every row unselected rather
    // than failing.
    val selectedItemIndex = remember { mutableIntStateOf(defaultSelectedIndex) }
    ZMAlertDialog(
        modifier = modifier,
        variation = variation,
        confirmText = confirmText,
        dismissText = dismissText,
        confirmBtnEnabled = confirmBtnEnabled,
        dismissBtnEnabled = dismissBtnEnabled,
        onConfirmBtnClicked = onConfirmBtnClicked,
        onDismissBtnClicked = onDismissBtnClicked,
        title = title,
        text = text,
        content = if (items.isEmpty()) null else ({
            // An empty list passes null content, so the dialog then shows only its title and text.
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                // Rows are keyed by position only. If the list is reordered or shrinks, the
                // selection stays on the same index, not the same string.
                items(items.size) { index ->
                    val item = items[index]
                    // Only the row whose index equals the stored value shows as selected, so at
                    // most one radio is on at a time.
                    val selected = index == selectedItemIndex.intValue
                    DialogListItem(
                        text = item,
                        showDivider = index < items.size - 1,
                        selected = selected,
                        onClick = {
                            selectedItemIndex.intValue = index
                            onListItemClicked?.invoke(index)
                        }
                    )
                }
            }
        })
    )
}

/**
 * An alert dialog with an optional title, text and custom content.
 * @param modifier the modifier for the dialog
 * @param variation the variation of the dialog. @see [ZMAlertDialogVariations]
 * @param text the text of the dialog
 * @param title the title of the dialog
 * @param confirmText the text of the confirm button
 * @param dismissText the text of the dismiss button
 * @param confirmBtnEnabled whether the confirm button is enabled
 * @param dismissBtnEnabled whether the dismiss button is enabled
 * @param onConfirmBtnClicked the action to perform when the confirm button is clicked
 * @param onDismissBtnClicked the action to perform when the dismiss button is clicked
 * @param content the content of the dialog
 */
@Composable
fun ZMAlertDialog(
    modifier: Modifier = Modifier,
    variation: ZMAlertDialogVariations = ZMAlertDialogVariations.Default,
    confirmText: String,
    dismissText: String? = null,
    confirmBtnEnabled: Boolean = true,
    dismissBtnEnabled: Boolean = true,
    onConfirmBtnClicked: () -> Unit,
    onDismissBtnClicked: (() -> Unit)? = null,
    title: String? = null,
    text: String? = null,
    content: (@Composable () -> Unit)? = null
) {
    // onDismissRequest does nothing, and back press and outside taps are disabled. The dialog
    // closes only when the caller stops composing it, normally from a button callback.
    AlertDialog(
        modifier = modifier,
        dismissButton = if (dismissText == null) null else ({
            // The dismiss button appears only when dismissText is non-null. If onDismissBtnClicked
            // is null, the button still shows and is enabled, but a click does nothing.
            ZmBasicButton(
                text = dismissText,
                size = ButtonSize.Small,
                //todo: should consider the destructive color?
                variation = ButtonColors.Tertiary,
                enabled = dismissBtnEnabled,
                onClick = onDismissBtnClicked ?: {},
                customFontWeight = FontWeight.Medium
            )
        }),
        onDismissRequest = {},
        title = if (title == null) null else ({
            // The title slot is passed as null when there is no title, so no empty title space is
            // reserved.
            Text(
                text = title,
                fontSize = 24.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
                lineHeight = 32.sp
            )
        }),
        // the text slot is only shown when there is text or custom content
        text = if (text == null && content == null) null else ({
            // The text, when present, is placed above the custom content inside one full-width
            // column.
            Column(modifier = Modifier.fillMaxWidth()) {
                text?.let {
                    Text(
                        text = it,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Start,
                        lineHeight = 20.sp
                    )
                }
                // Custom content is invoked even when text is null, because the slot is kept
                // whenever either one is present.
                content?.invoke()
            }
        }),
        shape = RoundedCornerShape(28.dp),
        containerColor = variation.colors.containerColor,
        titleContentColor = variation.colors.titleColor,
        textContentColor = variation.colors.textColor,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        confirmButton = {
            ZmBasicButton(
                text = confirmText,
                size = ButtonSize.Small,
                //todo: should consider the destructive color?
                variation = ButtonColors.Tertiary,
                enabled = confirmBtnEnabled,
                onClick = onConfirmBtnClicked,
                customFontWeight = FontWeight.Medium
            )
        }
    )
}

/**
 * A full-screen dialog that allows the user to enter content in an expanded view.
 * @param confirmText the text of the confirm button
 * @param onDismissIconClicked the action to perform when the dismiss icon is clicked
 * @param onConfirmBtnClicked the action to perform when the confirm button is clicked
 * @param title the title of the dialog
 * @param dismissIconDes the content description of the dismiss icon
 * @param variation the variation of the dialog. @see [ZMFullScreenDialogVariations]
 * @param content the content of the dialog
 */
@Composable
fun ZMFullScreenDialog(
    variation: ZMFullScreenDialogVariations = ZMFullScreenDialogVariations.Default,
    confirmText: String = "",
    onConfirmBtnClicked: (() -> Unit)? = null,
    onDismissIconClicked: (() -> Unit)? = null,
    title: String = "",
    dismissIconDes: String = "",
    content: @Composable BoxScope.() -> Unit,
) {
    // usePlatformDefaultWidth = false lets fillMaxSize span the whole window width. Back press and
    // outside taps are ignored, so only the caller's callbacks can close it.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        //todo todo cannot React to the back press event
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(variation.colors.backgroundColor)
        ) {
            // The title bar is fixed at 56dp. The icon, title and confirm button share it, and the
            // title takes whatever width is left.
            Row(
                modifier = Modifier
                    .height(56.dp)
                    .background(variation.colors.titleBarColor)
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The close icon is omitted when there is no callback, but the spacer after it
                // still insets the title by 10dp.
                if (onDismissIconClicked != null) {
                    IconButton(
                        onClick = onDismissIconClicked,
                        modifier = Modifier.size(24.dp),
                        colors = IconButtonDefaults.iconButtonColors(
                            containerColor = Color.Transparent,
                            contentColor = variation.colors.iconColor
                        )
                    ) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = dismissIconDes
                        )
                    }
                }
                // This spacer sits between the icon and the title. It is added even when the icon
                // is absent.
                Spacer(modifier = Modifier.width(10.dp))
                //todo title should customized align to the center, the left or right
                Text(
                    modifier = Modifier.weight(1f),
                    text = title,
                    color = variation.colors.titleColor,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Start,
                    lineHeight = 28.sp
                )
                Spacer(modifier = Modifier.width(10.dp))
                // The confirm button appears only when onConfirmBtnClicked is given. confirmText
                // is shown only through this button.
                if (onConfirmBtnClicked != null) {
                    ZmBasicButton(
                        modifier = Modifier,
                        size = ButtonSize.Medium,
                        variation = ButtonColors.Tertiary,
                        onClick = onConfirmBtnClicked,
                        text = confirmText,
                        customFontWeight = FontWeight.Normal
                    )
                }
            }
            // Content fills the height left below the 56dp bar, with a 16dp horizontal inset, and
            // is laid out in BoxScope.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
            ) {
                content()
            }
        }
    }
}

/**
 * This is one selectable row. Both the whole row and its radio button call the same onClick, so
 * either tap selects it.
 */
@Composable
internal fun DialogListItem(
    selected: Boolean = false,
    showDivider: Boolean = false,
    text: String,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier.clickable { onClick() }
    ) {
        // 56dp is a minimum height. Rows grow when the text wraps to more lines.
        Row(
            modifier = Modifier.heightIn(min = 56.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            //todo should support the custom text color?
            Text(
                modifier = Modifier.weight(1f),
                text = text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
                lineHeight = 24.sp
            )
            // This gap keeps long text from running into the radio button.
            Spacer(modifier = Modifier.width(16.dp))
            // The radio handles its own click with the same callback, so tapping it has the same
            // effect as tapping the row.
            ZMRadioButton(selected = selected, onClick = onClick)
        }
        // The caller passes false for the last row only. With 3 items, dividers follow rows 0 and
        // 1, and nothing appears below the list's end.
        if (showDivider) {
            ZMDivider(modifier = Modifier.fillMaxWidth())
        }
    }
}

@Composable
fun PreviewAlertDialog() {
    // showDialog starts as true, so the preview opens with the dialog visible. The button reopens
    // it after either dialog button closes it.
    var showDialog by remember { mutableStateOf(true) }
    ZMPrismTheme(
        flavor = ZMPrismThemeFlavor.DefaultFlavor
    ) {
        ZmBasicButton(
            size = ButtonSize.Large,
            variation = ButtonColors.Primary,
            text = "Show Dialog",
            onClick = {
                showDialog = true
            }
        )
        if (showDialog) {
            ZMAlertDialog(
                confirmText = "Confirm",
                dismissText = "Dismiss",
                onConfirmBtnClicked = {
                    showDialog = false
                },
                onDismissBtnClicked = {
                    showDialog = false
                },
                title = "Dialog Title",
                text = "A dialog is a type of modal window that appears in front of app content to provide critical information, or prompt for a decision to be made. ",
            )
        }
    }
}

@Composable
fun PreviewSingleSelectAlertDialog() {
    // The list is rebuilt on every recomposition with the same three strings, "List Item 1" to
    // "List Item 3".
    val listItems = mutableListOf<String>()
    for (i in 1..3) {
        listItems.add("List Item $i")
    }
    var showDialog by remember { mutableStateOf(true) }
    ZMPrismTheme(
        flavor = ZMPrismThemeFlavor.DefaultFlavor
    ) {
        ZmBasicButton(
            size = ButtonSize.Large,
            variation = ButtonColors.Primary,
            text = "Show Dialog",
            onClick = {
                showDialog = true
            }
        )
        if (showDialog) {
            // defaultSelectedIndex = 1 preselects the second item. onListItemClicked ignores the
            // index, so selection changes only the radio state.
            ZMSingleSelectAlertDialog(
                confirmText = "Confirm",
                dismissText = "Dismiss",
                onConfirmBtnClicked = {
                    showDialog = false
                },
                onDismissBtnClicked = {
                    showDialog = false
                },
                title = "Dialog Title",
                text = "A dialog is a type of modal window that appears in front of app content to provide critical information, or prompt for a decision to be made. ",
                items = listItems,
                defaultSelectedIndex = 1,
                onListItemClicked = {}
            )
        }
    }
}

@Composable
fun PreviewFullScreenDialog() {
    // This starts open like the other previews. The close icon and Save both hide the dialog by
    // clearing showDialog.
    var showDialog by remember { mutableStateOf(true) }
    ZMPrismTheme(
        flavor = ZMPrismThemeFlavor.DefaultFlavor
    ) {
        ZmBasicButton(
            size = ButtonSize.Large,
            variation = ButtonColors.Primary,
            text = "Show Dialog",
            onClick = {
                showDialog = true
            }
        )
        if (showDialog) {
            ZMFullScreenDialog(
                confirmText = "Save",
                onConfirmBtnClicked = {
                    showDialog = false
                },
                onDismissIconClicked = {
                    showDialog = false
                },
                title = "Dialog Title",
                dismissIconDes = "close",
                content = {}
            )
        }
    }
}
