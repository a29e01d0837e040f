/*
 * Draws one chip per category and keeps the selection in the activity. selectedCategoryPosition
 * says which chip is highlighted, and categoryChipBinding holds the chip currently styled as
 * selected. A tap styles the chip, then either resets the activity's selection for the first chip
 * or loads the category's sub-categories and hands them to the activity.
 */
package app.torvobex.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CategoryChipBinding
import com.galridex.reader.R
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity
import com.galridex.reader.retrofit.ErrorDetails
import com.galridex.reader.utility.CategoryRepository

/**
 * The category chips above a category's courses; the first ("All") lists the category itself. A
 * tapped chip is selected, lists its category's courses and shows its sub-categories.
 */
class CategoryListingAdapter(
    private val activity: TorvoBexCourseViewAllActivity,
    private val items: ArrayList<StoreCategoryEntity>
) : RecyclerView.Adapter<CategoryListingAdapter.ChipHolder>() {

    class ChipHolder(val binding: CategoryChipBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ChipHolder(CategoryChipBinding.inflate(LayoutInflater.from(activity), parent, false))

    override fun onBindViewHolder(holder: ChipHolder, position: Int) {
        val binding = holder.binding
        binding.chipText.text = items[position].title
        // A recycled binding may still be the one the activity marks as selected. If it now shows
        // another position, the activity resets it, so only one chip looks selected.
        if (position == activity.selectedCategoryPosition) select(binding)
        else if (activity.categoryChipBinding === binding) activity.resetCategoryChip()
        // The position is read when the chip is tapped, not when it is bound, so a chip that has
        // moved reports where it is now.
        binding.chipLayout.setOnClickListener { onChipClick(binding, holder.bindingAdapterPosition) }
    }

    private fun select(binding: CategoryChipBinding) {
        // The previously selected chip is reset before the new binding is stored and restyled.
        activity.resetCategoryChip()
        activity.categoryChipBinding = binding
        binding.chipText.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
        binding.chipLayout.setBackgroundResource(R.drawable.bg_category_chip_selected)
    }

    private fun onChipClick(binding: CategoryChipBinding, position: Int) {
        select(binding)
        // The first chip lists the parent category, so nothing is loaded.
        if (position == 0) return activity.resetSelection(null, 0)
        val category = items[position]
        CategoryRepository.loadCategories(object : CategoryRepository.CategoryDataListener {
            override fun onSuccess(categoryDataResponse: MutableList<StoreCategoryEntity>) =
                activity.selectCategoryWithList(category, position, categoryDataResponse)

            // On failure the category is still selected, with null in place of the sub-category
            // list.
            override fun onError(error: ErrorDetails?) = activity.selectCategoryWithList(category, position, null)
        }, category)
    }
}
