package app.messages

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachment.MessageFilter
import app.attachment.SessionManager
import app.community.fragments.MessageFragment
import bindings.ItemMessageBinding
import com.community.activities.MentionSearchFragment
import com.galridex.reader.community.MessageModel

/**
 * Rows of a channel's chat, or of the search, mentions and bookmarks lists: each message through
 * MessageViewHolder, plus a loader row while older messages load.
 */
class MessageAdapter(
    val activity: AppCompatActivity,
    private val messageFragment: MessageFragment,
    val messageList: ArrayList<MessageModel>,
    private val selectedMessage: MessageModel? = null,
    private val fragmentType: MessageFilter? = null,
    private val listener: MentionSearchFragment? = null
) : RecyclerView.Adapter<MessageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val binding = ItemMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MessageViewHolder(activity, messageFragment, this, binding, SessionManager.userId(), fragmentType ?: MessageFilter.SEARCH)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = applyDisplayFlags(messageList[position])
        holder.bind(message, position)
        holder.itemView.setOnClickListener {
            message.uuid?.let { uuid -> listener?.onSearchResultClicked(uuid) }
        }
        holder.itemView.setOnLongClickListener {
            messageFragment.showMessageActions(message)
            true
        }
    }

    override fun getItemCount(): Int = messageList.size

    /** Marks the message opened from a link or a pin, so its row is highlighted. */
    fun applyDisplayFlags(message: MessageModel): MessageModel {
        message.isHighlighted = selectedMessage != null && selectedMessage.id == message.id
        return message
    }

    /** Adds a placeholder row at the end while older messages load. */
    fun showLoader() {
        if (messageList.any { it.isLoading }) return
        messageList.add(MessageModel(isLoading = true, isPlaceholder = true))
        notifyItemInserted(messageList.size - 1)
    }

    fun hideLoader() {
        val index = messageList.indexOfFirst { it.isLoading }
        if (index < 0) return
        messageList.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * Adds a page of messages, newest first as the API sends them, skipping ones already listed.
     * [append] puts them after the current rows (older pages); otherwise before them (newer).
     * [markLocalTime] stamps messages without a time with the current time.
     */
    fun addMessages(messages: List<MessageModel>, append: Boolean, markLocalTime: Boolean) {
        val known = messageList.mapNotNull { it.id }.toSet()
        val fresh = messages.filter { it.id == null || it.id !in known }.map {
            if (markLocalTime && it.createdAt == null) it.copy(createdAt = System.currentTimeMillis().toString()) else it
        }
        if (append) messageList.addAll(fresh) else messageList.addAll(0, fresh)
    }

    /** Opens the thread of the message at [position]. */
    fun onReplyClicked(position: Int) {
        val message = messageList.getOrNull(position) ?: return
        messageFragment.openReplies(message, message.uuid ?: message.id ?: "")
    }

    /** Bolds each "@mention" of the rendered message text. */
    fun applyMessageSpans(message: MessageModel, text: String, textView: TextView) {
        setMentionText(message, text, textView)
    }

    fun setMentionText(message: MessageModel, text: String, textView: TextView) {
        val spannable = SpannableString(textView.text ?: return)
        Regex("@[\\w.]+").findAll(spannable).forEach { match ->
            spannable.setSpan(StyleSpan(Typeface.BOLD), match.range.first, match.range.last + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannable
    }
}
