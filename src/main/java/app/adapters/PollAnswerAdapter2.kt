package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemPollAnswerBinding
import com.galridex.reader.models.PollAnswerOption

/**
 * An adapter for displaying a list of [PollAnswerOption] objects in a RecyclerView.
 *
 * @param clickListener The [PollAnswerClickListener] to handle click events on poll answer options.
 */

class PollAnswerAdapter2(
    private val clickListener: PollAnswerClickListener
) : ListAdapter<PollAnswerOption, PollAnswerAdapter2.PollAnswerViewHolder>
    (PollAnswerDiffCallback()) {
    override fun onBindViewHolder(holder: PollAnswerViewHolder, position: Int) {
        holder.bind(getItem(position), clickListener, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollAnswerViewHolder {
        return PollAnswerViewHolder.create(parent)
    }

    class PollAnswerViewHolder private constructor(private val binding: ItemPollAnswerBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Binding is flushed at once so a recycled row cannot briefly show the old option before
         * the next frame.
         */
        fun bind(item: PollAnswerOption, clickListener: PollAnswerClickListener, position: Int) {
            binding.option = item
            binding.position = position
            // The row's position is read at tap time, as a moved row keeps its holder unbound.
            binding.clickListener = PollAnswerClickListener { option, _ ->
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) clickListener.onOptionClick(option, bindingAdapterPosition)
            }
            binding.executePendingBindings()
        }

        /**
         * Constants and factory method for [PollAnswerViewHolder].
         */
        companion object {
            const val SPACING = 8

            fun create(parent: ViewGroup): PollAnswerViewHolder {
                // attachToParent must stay false; RecyclerView adds the view, and attaching here
                // would throw when it tries again.
                val binding = ItemPollAnswerBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return PollAnswerViewHolder(binding)
            }
        }

    }

}
