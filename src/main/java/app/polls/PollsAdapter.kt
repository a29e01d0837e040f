/*
 * Lists polls with a ListAdapter, which diffs each submitted list against the last one using
 * PollDiff and rebinds only the rows that changed. Every bind rebuilds the row from scratch: one
 * bold question and one tappable text per option.
 */
package app.polls

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.polls2.Poll
import app.uikit.ChatRegistry

/**
 * The meeting's polls: each row shows the question and its options; tapping an option votes for
 * it. Vote counts show unless the poll hides them.
 */
class PollsAdapter : ListAdapter<Poll, PollsAdapter.PollViewHolder>(PollDiff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PollViewHolder {
        val row = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
        }
        return PollViewHolder(row)
    }

    override fun onBindViewHolder(holder: PollViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class PollViewHolder(private val row: LinearLayout) : RecyclerView.ViewHolder(row) {
        fun bind(poll: Poll) {
            // A recycled row still holds the previous poll's views, so they are removed before
            // building.
            row.removeAllViews()
            row.addView(TextView(row.context).apply {
                text = poll.question
                setTypeface(typeface, Typeface.BOLD)
            })
            poll.options.forEach { option ->
                row.addView(TextView(row.context).apply {
                    // Example: option Yes with count 3 shows "Yes (3)", or just "Yes" when the
                    // poll hides votes.
                    text = if (poll.hideVotes) option.text else "${option.text} (${option.count})"
                    setPadding(0, 8, 0, 8)
                    setOnClickListener {
                        // The vote goes straight to the polls service. The row changes only when a
                        // new list reaches the adapter.
                        val error = ChatRegistry.meeting.pollsService.vote(poll.id, option)
                        if (error != null) {
                            Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }
    }

    private object PollDiff : DiffUtil.ItemCallback<Poll>() {
        /**
         * Rows are matched by poll id, and a matched row is rebound only when equals reports that
         * the poll changed.
         */
        override fun areItemsTheSame(oldItem: Poll, newItem: Poll) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Poll, newItem: Poll) = oldItem == newItem
    }
}
