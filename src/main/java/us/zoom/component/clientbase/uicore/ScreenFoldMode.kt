package us.zoom.component.clientbase.uicore

/** How a foldable screen is folded: half-open lying flat (Tabletop) or held like a book. */
enum class ScreenFoldMode {
    Tabletop,
    Book,
}
