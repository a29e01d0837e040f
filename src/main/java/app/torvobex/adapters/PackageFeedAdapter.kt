package app.torvobex.adapters

import com.galridex.reader.entities.BookEntity
import com.galridex.reader.home.activities.BaseActivity

/** The package cards of the store home's packages row; a tap opens the package's courses. */
class PackageFeedAdapter(activity: BaseActivity, items: ArrayList<BookEntity>, isVerticalLayout: Boolean) :
    CourseFeedAdapter(activity, items, isVerticalLayout) {

    fun submitList(list: List<BookEntity>) = appendItems(list)
}
