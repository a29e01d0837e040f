/*
 * Shows LanguageOptionModel rows in a RecyclerView through the ItemLanguageOption data-binding
 * layout, diffed by LanguageOptionDiffCallback. The click listener and QuizSummaryViewModel are
 * given once at construction and passed to every row on bind, together with the item and its
 * position.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.catalog.QuizSummaryViewModel
import app.databinding.ItemLanguageOptionBinding
import com.galridex.reader.models.LanguageOptionModel

class LanguageOptionAdapter(private val clickListener: LanguageOptionClickListener, private val viewModel: QuizSummaryViewModel) :
    ListAdapter<LanguageOptionModel, LanguageOptionAdapter.LanguageOptionViewHolder>(LanguageOptionDiffCallback()) {

    override fun onBindViewHolder(holder: LanguageOptionViewHolder, position: Int) = holder.bind(getItem(position), position, clickListener, viewModel)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageOptionViewHolder = LanguageOptionViewHolder.create(parent)

    class LanguageOptionViewHolder private constructor(private val binding: ItemLanguageOptionBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: LanguageOptionModel, position: Int, clickListener: LanguageOptionClickListener, viewModel: QuizSummaryViewModel) {
            // The bound position stays fixed until the next bind, and executePendingBindings
            // applies all four variables before the row is drawn.
            binding.item = item; binding.position = position; binding.viewModel = viewModel; binding.clickListener = clickListener; binding.executePendingBindings()
        }

        // Inflates without attaching, since RecyclerView adds the row view itself.
        companion object { const val SPACING = 8; fun create(parent: ViewGroup): LanguageOptionViewHolder = LanguageOptionViewHolder(ItemLanguageOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)) }
    }
}
