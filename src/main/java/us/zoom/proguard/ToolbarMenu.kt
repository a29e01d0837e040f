package us.zoom.proguard

import androidx.compose.runtime.Composable

/**
 * A menu that a toolbar item opens, drawn over the item's cell. The tag names it for the toolbar
 * page that dismisses it; a menu given as a plain composable has the empty tag.
 */
fun interface ToolbarMenu {
    val tag: String
        get() = ""

    @Composable
    fun MainPage()
}
