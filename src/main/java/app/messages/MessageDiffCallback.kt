/*
 * Tells DiffUtil that two MessageModel entries are the same row when their ids match, and that
 * their content is unchanged only when they are fully equal.
 */
package app.messages

import androidx.recyclerview.widget.DiffUtil
import com.galridex.reader.community.MessageModel

class MessageDiffCallback : DiffUtil.ItemCallback<MessageModel>() {

    override fun areItemsTheSame(oldItem: MessageModel, newItem: MessageModel): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: MessageModel, newItem: MessageModel): Boolean {
        return oldItem == newItem
    }

}
