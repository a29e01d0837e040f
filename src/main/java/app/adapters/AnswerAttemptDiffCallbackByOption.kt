/*
 * Matches answer-attempt stats for list diffing: stats with equal option are the same row, and a
 * row is rebound unless the old and new stats are fully equal.
 */
package app.adapters

import androidx.recyclerview.widget.DiffUtil
import com.galridex.reader.models.AnswerAttemptStat

class AnswerAttemptDiffCallbackByOption : DiffUtil.ItemCallback<AnswerAttemptStat>() {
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
