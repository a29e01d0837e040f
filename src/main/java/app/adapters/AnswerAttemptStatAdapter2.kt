package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.catalog.PollViewModel
import app.databinding.ItemAnswerAttemptStatBinding
import com.galridex.reader.models.AnswerAttemptStat

/**
 * An adapter for displaying statistics related to answer attempts.
 *
 * @param viewModel The [PollViewModel] bound to each attempt statistics item.
 */
class AnswerAttemptStatAdapter2(private val viewModel: PollViewModel) :
    ListAdapter<AnswerAttemptStat, AnswerAttemptStatAdapter2.AnswerAttemptStatViewHolder>(
        AnswerAttemptDiffCallbackByOption()
    ) {
    override fun onBindViewHolder(
        holder: AnswerAttemptStatViewHolder,
        position: Int
    ) {
        // The same view model instance is bound to every row, and the position passed is the one
        // current at bind time.
        holder.bind(getItem(position), position, viewModel)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AnswerAttemptStatViewHolder {
        return AnswerAttemptStatViewHolder.create(parent)
    }

    class AnswerAttemptStatViewHolder private constructor(private val binding: ItemAnswerAttemptStatBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: AnswerAttemptStat,
            position: Int,
            viewModel: PollViewModel
        ) {
            binding.item = item
            binding.viewModel = viewModel
            binding.position = position
            // Forces pending data-binding updates now, so recycled rows do not display the
            // previous stat during scrolling.
            binding.executePendingBindings()
        }


        /**
         * Constants and factory method for [AnswerAttemptStatViewHolder].
         */
        companion object {
            const val SPACING = 8

            fun create(parent: ViewGroup): AnswerAttemptStatViewHolder {
                // The parent supplies layout params for the inflated root, but RecyclerView owns
                // the attach, hence false.
                val binding = ItemAnswerAttemptStatBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return AnswerAttemptStatViewHolder(binding)
            }
        }

    }
}
