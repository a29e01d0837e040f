/*
 * Matches poll answer options by their option value for both identity and content. A new list
 * whose options differ only in other fields causes no rebind.
 */
package app.adapters

import androidx.recyclerview.widget.DiffUtil
import com.galridex.reader.models.PollAnswerOption

class PollAnswerDiffCallback : DiffUtil.ItemCallback<PollAnswerOption>() {
    override fun areItemsTheSame(oldItem: PollAnswerOption, newItem: PollAnswerOption): Boolean {
        return oldItem.option == newItem.option
    }

    override fun areContentsTheSame(oldItem: PollAnswerOption, newItem: PollAnswerOption): Boolean {
        return oldItem.option == newItem.option
    }

}
