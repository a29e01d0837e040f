package unnamed

import com.galridex.reader.models.ChapterCourse

/**
 * One row's data for ChapterItem, with the courses that hold the chapter.
 */
data class ChapterData(
    val id: String,
    val itemType: String,
    val title: String,
    val subtitle1: String,
    val subtitle2: String,
    val courseDetails: List<ChapterCourse>
)
