/*
 * Lists the interaction states that the text-field styling functions map to colors.
 */
package us.zoom.prism.compose.widgets.textfield

sealed class TextFieldState {
    object Disabled : TextFieldState()

    object Focused : TextFieldState()

    object Error : TextFieldState()

    object Hovered : TextFieldState()

    object Pressed : TextFieldState()
}
