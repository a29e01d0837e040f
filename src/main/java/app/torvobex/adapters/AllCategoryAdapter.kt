/*
 * Shows store categories as square cards, two to a row, each with a cover image, a title and a
 * course count; tapping a card opens TorvoBexCourseViewAllActivity for that category. Rows come
 * from an internal list that submitList appends to and clear replaces. There is only one holder
 * type, so onCreateViewHolder ignores viewType and onBindViewHolder casts every holder to
 * ViewAllViewHolder.
 */
package app.torvobex.adapters

import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.StringRes
import app.databinding.CategoryCardBinding
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.ImagePickerHelper
import com.galridex.reader.utility.ScreenUtils
import java.io.Serializable

class AllCategoryAdapter(
    private val activity: BaseActivity,
    list: ArrayList<StoreCategoryEntity>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts as the caller's list object itself, so submitList adds to that same list until clear
     * swaps in a new empty one.
     */
    private var items: ArrayList<StoreCategoryEntity> = list
    private val TAG = "AllCategoryViewAllItemAdapter"

    /**
     * Takes 52 dp, converted through dpToPixels, off the screen width and halves the rest. For
     * example, with a screen width of 1080 and dpToPixels returning 156, each card is (1080 - 156)
     * / 2 = 462 wide.
     */
    fun getItemWidth(): Float {
        return (ScreenUtils.getScreenWidth(activity) - ScreenUtils.dpToPixels(activity,52f))/2
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        bind(holder as ViewAllViewHolder, position)
    }

    fun bind(holder: ViewAllViewHolder, position: Int) {
        val category = items[position]

        // The Float is truncated, so 462.5 becomes 462.
        val width = getItemWidth().toInt()

        // Width and height get the same value, which keeps each card square.
        val params = LinearLayout.LayoutParams(width, width)

         // Only the top margin is non-zero; the end margin passes 0 through dpToPixels.
         params.setMargins(0, ScreenUtils.dpToPixels(activity,12f).toInt(), ScreenUtils.dpToPixels(activity,0f).toInt(),0)

         // Even positions align to the start and odd ones to the end, so position 4 gets START and
         // position 5 gets END, placing each pair of cards on either side of a row.
         if (position % 2 ==0)
             params.gravity = Gravity.START
         else
             params.gravity = Gravity.END


        // The stored cover version goes through validCoverVersion before it is used in the cover
        // URL together with the course id and default cover.
        val coverVersion = ScreenUtils.validCoverVersion(category.courseCoverVersion)
        ImagePickerHelper.loadImage(
            holder.binding.categoryImage,
            ImagePickerHelper.buildCourseCoverUrl(
                category.courseId,
                coverVersion,
                category.defaultCover
            )
        )

        holder.binding.titleText.setText(category.title)

        // Counts above 1 use course_count_feed, and counts of 0 or 1 use the single form.
        if (category.count > 1)
            holder.binding.countText.setText(activity.mApp.getPluralString(StringRes.course_count_feed,"course_count_feed",category.count))

        else
            holder.binding.countText.setText(
                activity.mApp.getPluralString(StringRes.course_count_feed_single,"course_count_feed_single",category.count)
            )

        holder.binding.cardLayout.layoutParams = params

        // The analytics event is recorded before the activity starts, and the bound category
        // object itself travels as a Serializable extra.
        holder.binding.cardLayout.setOnClickListener {

            AnalyticsTracker.trackCategoryClick(
                category.title, false, position, category.count, "all_categories"
            )
            val intent =
                Intent(activity, TorvoBexCourseViewAllActivity::class.java).apply {

                    putExtra(
                        BundleKeys.ArgumentKeys.getCategoryKey(),
                        category as Serializable
                    )
                }

            activity.startActivity(intent)


        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewAllViewHolder {
        val binding = CategoryCardBinding.inflate(
            LayoutInflater.from(activity), parent, false
        )
        return ViewAllViewHolder(binding)

    }

    class ViewAllViewHolder(val binding: CategoryCardBinding) :
        RecyclerView.ViewHolder(binding.root)


    /**
     * Appends after the current rows and announces only the inserted range. For example, 6 rows
     * plus 4 new ones inserts positions 6 to 9. It never removes rows, so replacing the content
     * needs clear first.
     */
    fun submitList(newGraphyList: List<StoreCategoryEntity>) {
        val positionStart = items.size
        items.addAll(newGraphyList)
        notifyItemRangeInserted(positionStart, newGraphyList.size)

    }

    /**
     * Replaces the list instead of emptying it, so the list passed to the constructor keeps its
     * contents, and then signals a full data-set change.
     */
    fun clear() {
        items = arrayListOf()
        notifyDataSetChanged()
    }

}
