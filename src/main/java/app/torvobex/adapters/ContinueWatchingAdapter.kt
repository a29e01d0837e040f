package app.torvobex.adapters

import com.galridex.reader.entities.BookEntity
import com.galridex.reader.home.activities.BaseActivity

/** The store home's continue-watching row: the courses the user left part-way, each opening its contents. */
class ContinueWatchingAdapter(activity: BaseActivity, courses: ArrayList<BookEntity>) : CourseFeedAdapter(activity, courses, false) {

    init {
        setOpenCourseItem(true)
    }

    fun submitList(list: ArrayList<BookEntity>) {
        clearItems()
        appendItems(list)
    }
}
