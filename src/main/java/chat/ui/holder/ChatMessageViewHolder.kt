package chat.ui.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatMessage

/** A row of the chat list that shows one kind of chat message. */
abstract class ChatMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(message: ChatMessage)
}
