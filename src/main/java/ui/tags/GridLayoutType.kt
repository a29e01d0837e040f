package ui.tags

/** The size of a grid tile as fractions of the grid's width and height. */
enum class GridLayoutType {
    FullWidthFullHeight,
    FullWidthHalfHeight,
    HalfWidthFullHeight,
    HalfWidthHalfHeight,
    HalfWidthThirdHeight,
    FullWidthThirdHeight,
    ThirdWidthThirdHeight,
    ThirdWidthFullHeight,
    ThirdWidthHalfHeight,
    FourthWidthFullHeight,
}
