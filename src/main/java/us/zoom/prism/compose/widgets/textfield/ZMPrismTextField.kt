/*
 * Renders a themed text input on top of BasicTextField, where the caller supplies the visual state
 * instead of the field deriving it from focus or hover. From that state, the size and the
 * variation it resolves colors and text style. It builds optional hint, label and supporting Text
 * slots and a trailing icon that depends on the state, then passes them all to either the filled
 * or the outlined Material 3 decoration box. The caller owns the text: value flows in, each edit
 * goes back through onValueChange, and the clear icon only calls onClickClear.
 */
package us.zoom.prism.compose.widgets.textfield

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.proguard.AlertIconFactory
import us.zoom.proguard.ClearIconFactory
import us.zoom.proguard.InfoIconFactory
import us.zoom.proguard.PrismIcons
import us.zoom.proguard.PrismTheme

/**
 * The state parameter defaults to Focused and is never updated from interactionSource, so hover,
 * press and error looks appear only when the caller passes that state. The maxLines default is
 * computed from singleLine: singleLine = true gives 1, otherwise Int.MAX_VALUE.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ZMTextField(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    onClickClear: () -> Unit = {},
    hintStr: String? = null,
    labelStr: String? = null,
    supportingStr: String? = null,
    size: TextFieldSize = TextFieldSize.Large,
    state: TextFieldState = TextFieldState.Focused,
    variation: TextFieldVariation = TextFieldVariation.Underlined,
    readOnly: Boolean = false,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    prefix: @Composable (() -> Unit)? = null,
    suffix: @Composable (() -> Unit)? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    singleLine: Boolean = false,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    minLines: Int = 1,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
) {
    val finalValue = value
    val finalOnValueChange = onValueChange

    // Colors depend on both state and variation, and the same object feeds the cursor, the
    // decoration box and the outlined container.
    val colors = zmTextFieldColors(
        state = state,
        variations = variation
    )

    val textStyle = zmTextFieldTextStyle(
        size = size,
        state = state
    )

    // Only Disabled turns editing off; readOnly is a separate flag, so for example an Error field
    // stays editable.
    val isEnabled = state != TextFieldState.Disabled
    val hintColor = if (state == TextFieldState.Disabled) {
        PrismTheme.colors.textDisabled
    } else {
        PrismTheme.colors.textDefault
    }
    val labelColor =
        if (state == TextFieldState.Disabled) PrismTheme.colors.textDisabled else PrismTheme.colors.textDefault
    // Supporting text takes its color from the state: Pressed uses textPressed, Error uses
    // textError, Disabled uses textDisabled, and every other state, such as Focused or Hovered,
    // uses textDefault.
    val supportingTextColor = if (state == TextFieldState.Pressed) {
        PrismTheme.colors.textPressed
    } else if (state == TextFieldState.Error) {
        PrismTheme.colors.textError
    } else if (state == TextFieldState.Disabled) {
        PrismTheme.colors.textDisabled
    } else {
        PrismTheme.colors.textDefault
    }

    // Each slot stays null when its string is null, so the decoration box leaves out that slot.
    // All three slots reuse the field's textStyle and only swap its color.
    val hintComposable: @Composable (() -> Unit)? = if (hintStr != null) {
        {
            Text(
                text = hintStr,
                style = textStyle.copy(color = hintColor),
            )
        }
    } else {
        null
    }
    val labelComposable: @Composable (() -> Unit)? = if (labelStr != null) {
        {
            Text(
                text = labelStr,
                style = textStyle.copy(color = labelColor),
            )
        }
    } else {
        null
    }
    val supportingTextComposable: @Composable (() -> Unit)? = if (supportingStr != null) {
        {
            Text(
                text = supportingStr,
                style = textStyle.copy(color = supportingTextColor),
            )
        }
    } else {
        null
    }

    // A caller-supplied trailingIcon wins over every built-in state icon. Without one, only
    // Hovered, Pressed and Error get an icon, and other states get none.
    val trailingIconComposable: @Composable (() -> Unit)? = when {
        trailingIcon != null -> {
            trailingIcon
        }

        // The clear icon only calls onClickClear and does not change the text itself. The caller
        // must reset value there, because the field shows whatever value it is given.
        state == TextFieldState.Hovered -> {
            {
                Icon(
                    imageVector = ClearIconFactory.getIcon(PrismIcons.Default),
                    contentDescription = "",
                    modifier = Modifier
                        .size(size.iconSize)
                        .clickable(onClick = onClickClear),
                    tint = PrismTheme.colors.iconClear
                )
            }
        }

        // Pressed shows the alert icon tinted with the error trailing icon color.
        state == TextFieldState.Pressed -> {
            {
                Icon(
                    imageVector = AlertIconFactory.getIcon(PrismIcons.Default),
                    contentDescription = "",
                    modifier = Modifier.size(size.iconSize),
                    tint = colors.errorTrailingIconColor
                )
            }
        }

        // Error shows the info icon with the same error tint, passed as the positional tint
        // argument.
        state == TextFieldState.Error -> {
            {
                Icon(
                    imageVector = InfoIconFactory.getIcon(PrismIcons.Default),
                    contentDescription = "",
                    modifier = Modifier.size(size.iconSize),
                    colors.errorTrailingIconColor
                )
            }
        }

        else -> null
    }

    // When a label is present, the field's semantics are merged and 8dp of top padding is added
    // above it. In both cases sizeIn is applied last, so size.minHeight holds whether or not there
    // is a label.
    val textFieldModifier = when (labelComposable) {
        null -> modifier
        else -> modifier
            .semantics(mergeDescendants = true) {}
            .padding(top = 8.dp)
    }.sizeIn(minHeight = size.minHeight)

    // The same interactionSource goes to BasicTextField, both decoration boxes and the container,
    // so their focus-driven styling follows the real input.
    BasicTextField(
        value = finalValue,
        onValueChange = finalOnValueChange,
        modifier = textFieldModifier,
        enabled = isEnabled,
        readOnly = readOnly,
        textStyle = textStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLines = maxLines,
        minLines = minLines,
        visualTransformation = visualTransformation,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(colors.cursorColor),
        decorationBox = { innerTextField ->
            // Filled decoration only outside the underlined variation and the pressed and error states
            if (variation != TextFieldVariation.Underlined &&
                state != TextFieldState.Pressed &&
                state != TextFieldState.Error
            ) {
                // Reached only for a non-Underlined variation in a state other than Pressed or
                // Error. For example, a non-Underlined Focused field lands here. isError is always
                // false, so any error look comes from the state-based colors and icon.
                TextFieldDefaults.DecorationBox(
                    value = finalValue,
                    innerTextField = innerTextField,
                    singleLine = singleLine,
                    visualTransformation = visualTransformation,
                    interactionSource = interactionSource,
                    enabled = isEnabled,
                    isError = false,
                    label = labelComposable,
                    placeholder = hintComposable,
                    leadingIcon = leadingIcon,
                    trailingIcon = trailingIconComposable,
                    prefix = prefix,
                    suffix = suffix,
                    supportingText = supportingTextComposable,
                    shape = size.cornerRadius,
                    colors = colors,
                    contentPadding = size.contentPadding,
                )
            } else {
                // Every Underlined field lands here whatever its state, as does any variation in
                // the Pressed or Error state. For example, Underlined plus Focused, or any
                // variation plus Error, uses this outlined box with a ContainerBox drawn in
                // size.cornerRadius.
                OutlinedTextFieldDefaults.DecorationBox(
                    value = finalValue,
                    innerTextField = innerTextField,
                    singleLine = singleLine,
                    visualTransformation = visualTransformation,
                    interactionSource = interactionSource,
                    enabled = isEnabled,
                    isError = false,
                    label = labelComposable,
                    placeholder = hintComposable,
                    leadingIcon = leadingIcon,
                    trailingIcon = trailingIconComposable,
                    prefix = prefix,
                    suffix = suffix,
                    supportingText = supportingTextComposable,
                    colors = colors,
                    contentPadding = size.contentPadding,
                    container = {
                        OutlinedTextFieldDefaults.ContainerBox(
                            enabled = isEnabled,
                            isError = false,
                            interactionSource = interactionSource,
                            colors = colors,
                            shape = size.cornerRadius,
                        )
                    },
                )
            }
        }
    )
}

/**
 * Wraps its content in ZMPrismTheme with DefaultFlavor so that PrismTheme values resolve in the
 * preview.
 */
@Preview
@Composable
fun PreviewOutlinedZMTextField() {
    ZMPrismTheme(
        flavor = ZMPrismThemeFlavor.DefaultFlavor,
    ) {

    }
}

/**
 * Uses the same DefaultFlavor theme wrapper as the outlined preview.
 */
@Preview
@Composable
fun PreviewFieldOpaqueZMTextField() {
    ZMPrismTheme(
        flavor = ZMPrismThemeFlavor.DefaultFlavor,
    ) {

    }
}

/**
 * Uses the same DefaultFlavor theme wrapper as the other two previews.
 */
@Preview
@Composable
fun PreviewGhostZMTextField() {
    ZMPrismTheme(
        flavor = ZMPrismThemeFlavor.DefaultFlavor,
    ) {

    }
}
