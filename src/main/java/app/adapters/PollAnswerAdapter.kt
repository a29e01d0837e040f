/*
 * Lists poll answer options in a RecyclerView and passes taps to a PollAnswerClickListener.
 * ListAdapter diffs each submitted list with PollAnswerDiffCallback. Each holder puts the option
 * and its position into the data-binding layout. The caller's listener is wrapped, so a tap
 * reports the option with the holder's current adapter position, not the position the layout
 * passes.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemPollAnswerBinding
import com.galridex.reader.models.PollAnswerOption

class PollAnswerAdapter(private val clickListener: PollAnswerClickListener) :
    ListAdapter<PollAnswerOption, PollAnswerAdapter.PollAnswerViewHolder>(PollAnswerDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollAnswerViewHolder {
        return PollAnswerViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: PollAnswerViewHolder, position: Int) {
        bindItem(holder, position)
    }

    fun bindItem(holder: PollAnswerViewHolder, position: Int) {
        val item = getItem(position)
        // The same listener goes to every row; only the wrapper made in bind knows which holder
        // was tapped.
        holder.bind(item, clickListener, position)
    }

    class PollAnswerViewHolder private constructor(private val binding: ItemPollAnswerBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(
            item: PollAnswerOption,
            clickListener: PollAnswerClickListener,
            position: Int
        ) {
            binding.option = item
            // This position is used only for display and stays at its bind-time value until the
            // row is rebound.
            binding.position = position
            // The row's position is read at tap time, as a moved row keeps its holder unbound.
            binding.clickListener = PollAnswerClickListener { option, _ ->
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) clickListener.onOptionClick(option, bindingAdapterPosition)
            }
            // Applies option, position and listener now, so a recycled row cannot fire the
            // previous row's tap.
            binding.executePendingBindings()
        }

        companion object {
            fun create(parent: ViewGroup): PollAnswerViewHolder {

                // False leaves attaching the row to the RecyclerView.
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
