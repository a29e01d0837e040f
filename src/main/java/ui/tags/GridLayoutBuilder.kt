/*
 * Turns an ordered participant list into GridChildData tiles for the video grid, choosing each
 * tile's span and GridLayoutType from the pin flag, the participant count and the orientation.
 * Pinned mode treats every participant alike, while the unpinned path is a fixed table for one to
 * nine participants, where spans 12, 6 and 4 go with full, half and third width. VideoPeerAdapter
 * shows these tiles and turns each layout type into a fraction of its container's size. The
 * builder holds no state, so each call stands alone.
 */
package ui.tags

import app.participant.Participant

class GridLayoutBuilder {
    /**
     * In the unpinned path, data must hold one to nine participants; any other size, including
     * empty, matches no branch and yields an empty list. isActive is copied onto every tile.
     */
    fun buildLayout(data: List<Participant>, isPinned: Boolean, isActive: Boolean, isPortrait: Boolean): List<GridChildData> {
        val gridChildDataList = mutableListOf<GridChildData>()
        // Pinned mode ignores the count and gives every participant span 1, in input order.
        if(isPinned) {
            val span = 1
            // Orientation flips the pinned tile: portrait uses half width at full height, and
            // landscape uses full width at half height.
            val layout = if (isPortrait) GridLayoutType.HalfWidthFullHeight else GridLayoutType.FullWidthHalfHeight
            data.forEach {
                gridChildDataList.add(GridChildData(it, span, layout, isActive))
            }
        } else {
            when(data.size) {
                1 -> {
                    // A single participant fills the container with span 12.
                    val span = 12
                    val layoutType = GridLayoutType.FullWidthFullHeight
                    gridChildDataList.add(GridChildData(data[0], span, layoutType, isActive))
                }
                2 -> {
                    // The pair holds the layout type first and the span second; in portrait the
                    // two stack as full-width halves, and in landscape they sit side by side at
                    // span 6.
                    val pair = if (isPortrait) Pair(GridLayoutType.FullWidthHalfHeight, 12) else Pair(GridLayoutType.HalfWidthFullHeight, 6)
                    gridChildDataList.add(GridChildData(data[0], pair.second, pair.first, isActive))
                    gridChildDataList.add(GridChildData(data[1], pair.second, pair.first, isActive))
                }
                3 -> {
                    // In portrait, three get half-by-half tiles at span 6, two on the first row
                    // and one below; in landscape, three thirds share one row at span 4.
                    val pair = if (isPortrait) Pair(GridLayoutType.HalfWidthHalfHeight, 6) else Pair(GridLayoutType.ThirdWidthFullHeight, 4)
                    gridChildDataList.add(GridChildData(data[0], pair.second, pair.first, isActive))
                    gridChildDataList.add(GridChildData(data[1], pair.second, pair.first, isActive))
                    gridChildDataList.add(GridChildData(data[2], pair.second, pair.first, isActive))
                }
                4 -> {
                    // Four always form a two-by-two of half-size tiles, whatever the orientation.
                    val pair = Pair(GridLayoutType.HalfWidthHalfHeight, 6)
                    gridChildDataList.add(GridChildData(data[0], pair.second, pair.first, isActive))
                    gridChildDataList.add(GridChildData(data[1], pair.second, pair.first, isActive))
                    gridChildDataList.add(GridChildData(data[2], pair.second, pair.first, isActive))
                    gridChildDataList.add(GridChildData(data[3], pair.second, pair.first, isActive))
                }
                5 -> {
                    // Portrait gives half width by third height, in rows of 2, 2 and 1; landscape
                    // gives third width by half height, in rows of 3 and 2.
                    val pair = if (isPortrait) Pair(GridLayoutType.HalfWidthThirdHeight, 6) else Pair(GridLayoutType.ThirdWidthHalfHeight, 4)
                    gridChildDataList.add(GridChildData(data[0], pair.second, pair.first, isActive))
                    gridChildDataList.add(GridChildData(data[1], pair.second, pair.first, isActive))
                    gridChildDataList.add(GridChildData(data[2], pair.second, pair.first, isActive))
                    gridChildDataList.add(GridChildData(data[3], pair.second, pair.first, isActive))
                    gridChildDataList.add(GridChildData(data[4], pair.second, pair.first, isActive))
                }
                6 -> {
                    // Six fill three rows of two in either orientation.
                    val layoutType = GridLayoutType.HalfWidthThirdHeight
                    gridChildDataList.add(GridChildData(data[0], 6, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[1], 6, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[2], 6, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[3], 6, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[4], 6, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[5], 6, layoutType, isActive))
                }
                7 -> {
                    // Seven to nine share third-by-third tiles at span 4, so nine make a full
                    // three-by-three and seven leave two empty cells in the last row.
                    val layoutType= GridLayoutType.ThirdWidthThirdHeight
                    gridChildDataList.add(GridChildData(data[0], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[1], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[2], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[3], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[4], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[5], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[6], 4, layoutType, isActive))
                }
                8 -> {
                    val layoutType= GridLayoutType.ThirdWidthThirdHeight
                    gridChildDataList.add(GridChildData(data[0], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[1], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[2], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[3], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[4], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[5], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[6], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[7], 4, layoutType, isActive))
                }
                9 -> {
                    val layoutType= GridLayoutType.ThirdWidthThirdHeight
                    gridChildDataList.add(GridChildData(data[0], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[1], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[2], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[3], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[4], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[5], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[6], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[7], 4, layoutType, isActive))
                    gridChildDataList.add(GridChildData(data[8], 4, layoutType, isActive))
                }
            }
        }
        // A new list is built on each call, in the same order as data.
        return gridChildDataList
    }
}
