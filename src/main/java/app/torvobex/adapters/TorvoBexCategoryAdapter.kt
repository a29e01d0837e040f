/*
 * Binds feed categories to cards whose width is 40 percent of the screen, each showing its first
 * course's cover, its label and a course count. Tapping a card records an analytics event and
 * opens TorvoBexCourseViewAllActivity. The extra it sends is a new StoreCategoryEntity built from
 * the label and count, under the same key and entity class that AllCategoryAdapter uses.
 */
package app.torvobex.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.StringRes
import app.databinding.CategoryItemBinding
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity
import com.galridex.reader.models.HomeFeedCategories
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.ImagePickerHelper
import com.galridex.reader.utility.ScreenUtils

class TorvoBexCategoryAdapter(
    private val activity: BaseActivity,
    private val items: ArrayList<HomeFeedCategories>,
    private var query: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG = "TorvoBexCategoryItemAdapter"


    /**
     * For example, a screen width of 1080 gives 432 before truncation to Int.
     */
    fun getItemWidth(): Float {
        return ScreenUtils.getScreenWidth(activity) * 0.4f
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bind(holder as CategoryItemViewHolder, position)
    }

    override fun getItemCount(): Int = items.size

    fun bind(holder: CategoryItemViewHolder, position: Int) {

        val category = items[position]

        ScreenUtils.applyItemWidth(getItemWidth())
        // Overrides the width from the inflated layout on every bind; this relies on itemView
        // already having layout params, which inflating with the parent provides.
        holder.itemView.layoutParams = holder.itemView.layoutParams.apply { width = getItemWidth().toInt() }


        // The cover comes from the category's first course. Null or empty courses gives null id,
        // version and cover.
        val firstCourse=category.courses?.firstOrNull()
        ImagePickerHelper.loadImage(
            holder.binding.categoryImage,
            ImagePickerHelper.buildCourseCoverUrl(
                firstCourse?.id,
                firstCourse?.coverVersion,
                firstCourse?.defaultCover
            )
        )
        holder.binding.titleText.setText(category.label)

        // A null count counts as 0 here and takes the single form, but the raw count, possibly
        // null, is what goes to getPluralString.
        if ((category.count?:0) > 1)
            holder.binding.countText.setText(activity.mApp.getPluralString(StringRes.course_count_feed,"course_count_feed",category.count))

        else
            holder.binding.countText.setText(
                activity.mApp.getPluralString(StringRes.course_count_feed_single,"course_count_feed_single",category.count)
            )

        holder.binding.cardLayout.setOnClickListener {

            ///     TRACK CATEGORY CLICK EVENT
            AnalyticsTracker.trackCategoryClick(category.label?:"",
                true,position,null,"all_categories")
            val label = category.label
            val breadcrumList = arrayListOf<String>()
            breadcrumList.add(label ?: "")

            // A new entity is built on each tap rather than reusing feed data: its title is the
            // label or "", its breadcrumb list holds that one entry, its query data is empty, its
            // level is 1, and a null count becomes 0.
            val storeCategory = StoreCategoryEntity().apply {
                setTitle(label ?: "")
                setBreadCrum(breadcrumList)
                setQueryData("")
                setLevel(1)
                count = category.count?:0
            }

            val intent =
                Intent(activity, TorvoBexCourseViewAllActivity::class.java).apply {

                    putExtra(
                        BundleKeys.ArgumentKeys.getCategoryKey(),
                        storeCategory
                    )
                }

            activity.startActivity(intent)

        }

    }

    /**
     * There is a single holder type, so viewType is ignored and onBindViewHolder can cast every
     * holder to CategoryItemViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryItemViewHolder {
        val binding = CategoryItemBinding.inflate(
            LayoutInflater.from(activity),
            parent, false
        )
        return CategoryItemViewHolder(binding)
    }


    class CategoryItemViewHolder(val binding: CategoryItemBinding) :
        RecyclerView.ViewHolder(binding.root)

}
