// Stand-in for androidx.compose.material3:material3-window-size-class, which the registry does
// not serve: the window's width and height classes that a meeting page is handed.
package androidx.compose.material3.windowsizeclass

enum class WindowWidthSizeClass { Compact, Medium, Expanded }

enum class WindowHeightSizeClass { Compact, Medium, Expanded }

class WindowSizeClass(
    val widthSizeClass: WindowWidthSizeClass,
    val heightSizeClass: WindowHeightSizeClass,
)
