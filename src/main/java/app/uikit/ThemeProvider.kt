package app.uikit

import tokens.DesignTokens

/** The design tokens in use; views read them when they are built. */
object ThemeProvider {
    var designTokens: DesignTokens = DesignTokens()
}
