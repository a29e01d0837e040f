/*
 * Shows a list of ListItem rows through a ListAdapter, which diffs each submitted list with
 * ItemDiffCallback and redraws only the rows that changed. Each row is a QuizSectionBinding
 * layout. The adapter hands that layout the item, its position, the shared QuizSummaryViewModel
 * and the click listener, and the layout's binding expressions handle display and clicks.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.catalog.QuizSummaryViewModel
import app.databinding.QuizSectionBinding
import com.galridex.reader.utility.ListItem

class ItemListAdapter(private val clickListener: OnItemActionListener, private val viewModel: QuizSummaryViewModel) :
    ListAdapter<ListItem, ItemListAdapter.ItemViewHolder>(ItemDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item,position, clickListener, viewModel)
    }

    class ItemViewHolder private constructor(private val binding: QuizSectionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        companion object {
            const val maxItems = 8
            /**
             * To inflate xml in our view holder
             */
            fun create(parent: ViewGroup): ItemViewHolder {
                val layoutInflater = LayoutInflater.from(parent.context)
                // attachToRoot is false because RecyclerView attaches the row itself; the parent
                // is still passed so layout params resolve against it.
                val binding = QuizSectionBinding.inflate(layoutInflater, parent, false)
                return ItemViewHolder(binding)
            }
        }

        // To bind Quiz item in QuizSectionBinding layout
        fun bind(item: ListItem, position: Int, clickListener: OnItemActionListener,viewModel: QuizSummaryViewModel) {
                binding.quizItem = item
                binding.position = position
                binding.viewModel = viewModel
                binding.listener = clickListener
                // Applies the new values at once rather than on the next frame, so a recycled row
                // never shows the previous item's data.
                binding.executePendingBindings()

        }
    }
}
