package app.preset

/** Grid information of the preset: how many video tiles the grid shows at once. */
data class GridInfo(val gridSize: Int)
