/*
 * Shows AnswerAttemptStat items in a RecyclerView, one PollAnswer data-binding row each. The
 * ListAdapter base diffs submitted lists with AnswerAttemptDiffCallbackByOption.
 * onCreateViewHolder builds rows through the holder's create factory, and onBindViewHolder fills
 * them, handing every row the one LivePollViewModel given to the constructor.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.catalog.LivePollViewModel
import app.databinding.PollAnswerBinding
import com.galridex.reader.models.AnswerAttemptStat

/**
 * An adapter for displaying statistics related to answer attempts.
 *
 * @param viewModel The [LivePollViewModel] bound to each attempt statistics item.
 */
class AnswerAttemptStatAdapter2(private val viewModel: LivePollViewModel) :
    ListAdapter<AnswerAttemptStat, AnswerAttemptStatAdapter2.AnswerAttemptStatViewHolder>(
        AnswerAttemptDiffCallbackByOption()
    ) {
    override fun onBindViewHolder(
        holder: AnswerAttemptStatViewHolder,
        position: Int
    ) {
        // The position is captured at bind time, so a row that moves without being rebound keeps
        // its old index in the layout.
        holder.bind(getItem(position), position, viewModel)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AnswerAttemptStatViewHolder {
        return AnswerAttemptStatViewHolder.create(parent)
    }

    class AnswerAttemptStatViewHolder private constructor(private val binding: PollAnswerBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: AnswerAttemptStat,
            position: Int,
            viewModel: LivePollViewModel
        ) {
            binding.attemptStat = item
            binding.viewModel = viewModel
            binding.position = position
            // Applies the variables now rather than on the next frame, so a recycled row never
            // draws the previous item's data.
            binding.executePendingBindings()
        }


        /**
         * Constants and factory method for [AnswerAttemptStatViewHolder].
         */
        companion object {
            const val SPACING = 8

            fun create(parent: ViewGroup): AnswerAttemptStatViewHolder {
                // The parent supplies the layout params, and false leaves attaching the view to
                // RecyclerView.
                val binding = PollAnswerBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return AnswerAttemptStatViewHolder(binding)
            }
        }

    }
}
