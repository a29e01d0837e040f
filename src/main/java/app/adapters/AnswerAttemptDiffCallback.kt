/*
 * Tells a RecyclerView list differ how to match answer-attempt stats: two stats are the same row
 * when their option is equal, and unchanged only when the whole stat is equal.
 */
package app.adapters

import androidx.recyclerview.widget.DiffUtil
import com.galridex.reader.models.AnswerAttemptStat

class AnswerAttemptDiffCallback : DiffUtil.ItemCallback<AnswerAttemptStat>() {
    override fun areItemsTheSame(oldItem: AnswerAttemptStat, newItem: AnswerAttemptStat): Boolean {
        return oldItem.option == newItem.option
    }

    override fun areContentsTheSame(
        oldItem: AnswerAttemptStat,
        newItem: AnswerAttemptStat
    ): Boolean {
        return oldItem == newItem
    }

}
