package unnamed

/**
 * One row's data for ChapterItem; courseDetails entries are untyped and nullable.
 */
data class ChapterData(
    val id: String,
    val itemType: String,
    val title: String,
    val subtitle1: String,
    val subtitle2: String,
    val courseDetails: List<Any?>
)
