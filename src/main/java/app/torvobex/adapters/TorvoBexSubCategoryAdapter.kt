/*
 * Lists sub-category chips and keeps one highlighted, sharing the selection with the hosting
 * activity: the activity holds the selected position and the binding of the highlighted chip, and
 * resets that chip before another is highlighted. A tap highlights its chip and tells the activity
 * which item and position were chosen.
 */
package app.torvobex.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TorvoBexSubCategoryItemBinding
import com.galridex.reader.R
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity

/** The sub-category chips of the selected category; the first ("All") is the category itself. A tapped chip lists its courses. */
class TorvoBexSubCategoryAdapter(
    private val activity: TorvoBexCourseViewAllActivity,
    private val items: ArrayList<StoreCategoryEntity>
) : RecyclerView.Adapter<TorvoBexSubCategoryAdapter.ChipHolder>() {

    class ChipHolder(val binding: TorvoBexSubCategoryItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ChipHolder(TorvoBexSubCategoryItemBinding.inflate(LayoutInflater.from(activity), parent, false))

    override fun onBindViewHolder(holder: ChipHolder, position: Int) {
        val binding = holder.binding
        binding.chipText.text = items[position].title
        // Recycled holders reuse bindings, so a binding that was highlighted but now shows another
        // position is reset through the activity.
        if (position == activity.selectedSubCategoryPosition) select(binding)
        else if (activity.subCategoryItemBinding === binding) activity.resetSubCategoryChip()
        binding.chipLayout.setOnClickListener {
            select(binding)
            // bindingAdapterPosition is read at tap time, so the position is current rather than
            // the one captured at bind.
            activity.selectCategory(items[holder.bindingAdapterPosition], holder.bindingAdapterPosition)
        }
    }

    private fun select(binding: TorvoBexSubCategoryItemBinding) {
        activity.resetSubCategoryChip()
        activity.subCategoryItemBinding = binding
        binding.chipText.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
        binding.chipLayout.setBackgroundResource(R.drawable.bg_category_chip_selected)
    }
}
