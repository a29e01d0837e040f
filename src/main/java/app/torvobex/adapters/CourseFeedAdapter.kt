/*
 * Fills course cards from a list shared with the caller and can add a loader row after the last
 * course. View type 0 is a course card and type 1 is the loader. The loader is the one row at
 * items.size while loading is set, and addLoader and removeLoader check that flag so the row is
 * inserted or removed only once. Binding sets the title, the publisher or a package's course
 * count, a price or free label, and the cover. A tap logs the click and starts the screen that
 * open picks.
 */
package app.torvobex.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.LoadingItemBinding
import com.galridex.reader.R
import com.galridex.reader.activity.CourseLandingPageActivity
import com.galridex.reader.activity.CourseModulesDetailActivity
import com.galridex.reader.activity.CourseTocActivity2
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.ImagePickerHelper
import com.galridex.reader.utility.ScreenUtils
import org.json.JSONObject

/**
 * The course (or package) cards of a store row or list: cover, title, publisher and price. Vertical
 * lists show full-width cards, horizontal rows cards of 60% of the screen's width. A tap opens the
 * course's landing page, a package's course list, or in a bought package's list the course itself.
 * The list given is the one the adapter fills, and a loader row at its end shows while a page loads.
 */
open class CourseFeedAdapter(
    private val activity: BaseActivity,
    private val items: ArrayList<BookEntity>,
    private val isVerticalLayout: Boolean,
    private val isForBookmark: Boolean = false,
    private val config: JSONObject? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * True while the loader row is shown. getItemCount and getItemViewType both depend on it.
     */
    private var loading = false
    /**
     * Decides in open whether a non-package course goes to its contents instead of its landing
     * page.
     */
    private var openCourseItem = false

    class CourseHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.feed_cover)
        val title: TextView = view.findViewById(R.id.feed_title)
        val subtitle: TextView = view.findViewById(R.id.feed_subtitle)
        val price: TextView = view.findViewById(R.id.feed_price)
    }

    /** In a bought package's list a course opens its contents rather than its landing page. */
    fun setOpenCourseItem(openCourseItem: Boolean) {
        this.openCourseItem = openCourseItem
    }

    /**
     * Both return the adapter's own list. Changes made through that list send no notifications.
     */
    fun getItems(): ArrayList<BookEntity> = items
    fun getItemList(): ArrayList<BookEntity> = items

    fun appendItems(list: List<BookEntity>) {
        val start = items.size
        items.addAll(list)
        // New rows go in at the old end. If the loader is showing it sits at that index and moves
        // down past them.
        notifyItemRangeInserted(start, list.size)
    }

    fun addItems(list: List<BookEntity>) = appendItems(list)

    fun clearItems() {
        items.clear()
        // This also clears the caller's list, since the adapter fills the list it was given.
        notifyDataSetChanged()
    }

    fun addLoader() {
        if (!loading) {
            loading = true
            // The loader's position is items.size, one past the last course.
            notifyItemInserted(items.size)
        }
    }

    fun removeLoader() {
        if (loading) {
            loading = false
            // Uses the current items.size, which is the loader's position as long as every list
            // change went through this adapter.
            notifyItemRemoved(items.size)
        }
    }

    fun showLoader() = addLoader()
    fun showLoadingFooter() = addLoader()
    fun removeLoadingFooter() = removeLoader()

    /**
     * Example: 10 courses with the loader showing give 11 rows, and position 10 has view type 1.
     */
    override fun getItemCount() = items.size + if (loading) 1 else 0

    override fun getItemViewType(position: Int) = if (position < items.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        if (viewType == 1) return StoreItemViewHolder(activity, LoadingItemBinding.inflate(inflater, parent, false))
        val view = inflater.inflate(R.layout.course_feed_item, parent, false)
        // Cards in horizontal rows are 60% of the screen width, for example 648 px on a 1080 px
        // screen.
        if (!isVerticalLayout) view.layoutParams.width = (ScreenUtils.getScreenWidth(activity) * 0.6f).toInt()
        return CourseHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loader row only gets its height set.
        if (holder is StoreItemViewHolder) return holder.setItemHeight()
        val item = items[position]
        val row = holder as CourseHolder
        row.title.text = item.title
        // Packages show their course count through a plural string. Other items show their
        // publisher.
        row.subtitle.text = if (isPackage(item)) {
            activity.mApp.getPluralString(R.string.course_count_feed, "course_count_feed", item.coursesCountPackage)
        } else item.publisher
        // Example: a price of "" or "0.00" shows the free label, and "199" shows the configured
        // currency text followed by 199. A price that is not a number is shown as it is, after the
        // currency.
        row.price.text = if (item.price.isEmpty() || item.price.toDoubleOrNull() == 0.0) {
            activity.mApp.getLocalizedString(R.string.free, "free")
        } else activity.mSessionUtility.getConfigString("currency") + item.price
        ImagePickerHelper.loadCourseCover(row.cover as? AppCompatImageView, ImagePickerHelper.buildCourseCoverUrl(item.bookId, 1))
        row.itemView.setOnClickListener { open(item) }
    }

    private fun isPackage(item: BookEntity) = item.bookType == "packages"

    /**
     * A package takes precedence over openCourseItem. Every intent gets the title extra before the
     * activity starts.
     */
    private fun open(item: BookEntity) {
        AnalyticsTracker.track("course_clicked", "course" to item.title, "source" to config?.toString())
        val intent = when {
            isPackage(item) -> Intent(activity, CourseModulesDetailActivity::class.java)
                .putExtra("IS_PACKAGE_COURSE", true)
                .putExtra("PACKAGE_ITEMS", item.coursesPackage)
                .putExtra("DEEP_LINK", "")
                .putExtra("COURSE_WEB_URL", item.webUrlId)
            openCourseItem -> Intent(activity, CourseTocActivity2::class.java)
                .putExtra("COURSE_ID", item.bookId)
                .putExtra("COURSE_TYPE", "normal")
                .putExtra("IS_DOWNLOADED", false)
                .putExtra("IS_SAMPLE", false)
            else -> Intent(activity, CourseLandingPageActivity::class.java)
                .putExtra("COURSE_ID", item.bookId)
                .putExtra("COURSE_WEB_URL", item.webUrlId)
        }
        activity.startActivity(intent.putExtra("TITLE", item.title))
    }
}
