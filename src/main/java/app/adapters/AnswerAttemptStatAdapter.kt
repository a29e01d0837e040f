/*
 * Shows answer-attempt stats in a RecyclerView. Lists go in through ListAdapter's submitList and
 * are diffed with AnswerAttemptDiffCallback. Each holder is built by its create method. On bind,
 * the stat, its position and the shared LivePollViewModel go into the data-binding layout, which
 * is then applied at once.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.catalog.LivePollViewModel
import app.databinding.PollAnswerItemBinding
import com.galridex.reader.models.AnswerAttemptStat

class AnswerAttemptStatAdapter(private val viewModel: LivePollViewModel) :
    ListAdapter<AnswerAttemptStat, AnswerAttemptStatAdapter.AnswerAttemptViewHolder>(
        AnswerAttemptDiffCallback()
    ) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerAttemptViewHolder {
        return AnswerAttemptViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: AnswerAttemptViewHolder, position: Int) {
        bindItem(holder, position)
    }

    fun bindItem(holder: AnswerAttemptViewHolder, position: Int) {
        val item = getItem(position)
        // The position passed is the one at bind time; if rows move without being rebound, the
        // layout keeps the old value.
        holder.bind(item, position, viewModel)
    }

    class AnswerAttemptViewHolder private constructor(private val binding: PollAnswerItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(
            item: AnswerAttemptStat,
            position: Int,
            viewModel: LivePollViewModel
        ) {
            binding.attemptStat = item
            binding.viewModel = viewModel
            binding.position = position
            // This applies the new variables before this call returns, not on the next frame, so a
            // recycled row never shows its previous stat.
            binding.executePendingBindings()
        }

        companion object {
            fun create(parent: ViewGroup): AnswerAttemptViewHolder {

                // Passing false for attaching leaves adding the row to the RecyclerView itself.
                val binding = PollAnswerItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )

                return AnswerAttemptViewHolder(binding)
            }
        }
    }
}
