/*
 * Lists the text-field styles that choose background and underline colors.
 */
package us.zoom.prism.compose.widgets.textfield

sealed class TextFieldVariation {
    object Filled : TextFieldVariation()

    object Outlined : TextFieldVariation()

    object Underlined : TextFieldVariation()
}
