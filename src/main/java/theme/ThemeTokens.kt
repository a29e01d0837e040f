package theme

/** Text sizes (sp) shared by the UI kit's labels, buttons and check boxes. */
object ThemeTokens {
    val typography = Typography(fontSize = 14f)
}

data class Typography(val fontSize: Float)
