package us.zoom.proguard

import androidx.compose.runtime.Composable

/** A menu that a top-bar item opens; the top-bar page shows it by its tag. */
interface TopbarMenu {
    val tag: String

    @Composable
    fun MainPage()
}
