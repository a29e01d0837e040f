/*
 * Shows chat messages in a RecyclerView from the mutable list in mMessages, which the count and
 * each bind read directly. Messages are appended one at a time by addMessage or in batches by
 * submitList, and each reports the inserted range; removeItem drops one by position. A bind sets
 * the sender name and text, shows a verified badge after the name for admins, and loads the
 * sender's thumbnail through Glide by uid, cropped to a circle.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.galridex.reader.fragments.compose.ChatMessage
import com.galridex.reader.utility.ApiUrls

class ChatMessageAdapter(
    private val context: Context,
    var mMessages: ArrayList<ChatMessage>
) : RecyclerView.Adapter<ChatMessageAdapter.ChatViewHolder>() {
    /**
     * Glide.with(context) ties image loads to the lifecycle of the context given to the adapter.
     */
    private val requestManager: RequestManager?

    private val diffCallback = ChatMessageDiffCallback()

    private val differ = AsyncListDiffer(this, diffCallback)

    init {
        requestManager = Glide.with(context)
    }

    class ChatMessageDiffCallback : DiffUtil.ItemCallback<ChatMessage>() {
        override fun areItemsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
            return oldItem.uid.equals(newItem.uid)
        }

        override fun areContentsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
            // Contents are compared through their toString text, so only fields that toString
            // includes count as changes.
            return oldItem.toString() == newItem.toString()
        }

    }

    class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder; if an id is missing from the inflated layout, the
         * cast throws when the holder is built.
         */
        val nameView: TextView =
            itemView.findViewById(R.id.user_name_textView) as TextView

        val messageView: TextView =
            itemView.findViewById(R.id.chat_message_message) as TextView

        val avatarView: ImageView =
            itemView.findViewById(R.id.item_profile_pic) as ImageView

    }

    fun bindMessage(holder: ChatViewHolder, position: Int) {
        holder.nameView.text = mMessages[position].uname
        holder.messageView.text = mMessages[position].txt

        // Both branches set the drawables because holders are reused; clearing them stops an admin
        // row's badge from staying on a recycled non-admin row.
        if (mMessages[position].isAdmin) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_verified_account,
                0
            )
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                0
            )
        }

        // The URL is the configured BASE_URL followed by profile/<uid>/thumb; for uid 42 that is
        // BASE_URL + "profile/42/thumb". The avatar placeholder shows until the image arrives, and
        // loading into the same view replaces any earlier request for it.
        requestManager?.load(
            ApiUrls.instance.getEndpointUrl("BASE_URL") + "profile/${mMessages[position].uid}/thumb"
        )
            ?.apply(RequestOptions.circleCropTransform())
            ?.placeholder(R.drawable.avatar)
            ?.transition(DrawableTransitionOptions.withCrossFade())
            ?.into(holder.avatarView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_chat_message_list_item,
            parent,
            false
        )
        return ChatViewHolder(view)
    }

    /**
     * Position must be inside the list, or removeAt throws before any change is reported.
     */
    fun removeItem(position: Int) {
        mMessages.removeAt(position)
        notifyItemRemoved(position)
    }

    fun addMessage(message: ChatMessage) {
        if (mMessages.isNotEmpty()) {
            mMessages.add(message)
            // The new message is last, so after adding to 3 messages it sits at index 3 = size -
            // 1.
            notifyItemInserted(mMessages.size - 1)
        } else {
            // An empty list is replaced with a fresh one, whose message is reported inserted at once.
            mMessages = arrayListOf()
            mMessages.add(message)
            notifyItemInserted(0)
        }
    }

    override fun getItemCount(): Int {
        return mMessages.size
    }

    fun submitList(newMessages: List<ChatMessage>) {
        // A new list is built, so a list the differ holds is left as it is. New messages go after
        // existing ones, and duplicates are kept. They are reported inserted at once, so the count
        // and the notice never disagree.
        val list = arrayListOf<ChatMessage>()
        list.addAll(mMessages)
        list.addAll(newMessages)
        mMessages = list
        // With 5 messages held and 2 new ones, the size becomes 7 and the range starts at 7 - 2 =
        // 5 for 2 items; an empty batch reports a range of 0.
        notifyItemRangeInserted(mMessages.size - newMessages.size, newMessages.size)
    }

    override fun onBindViewHolder(
        holder: ChatViewHolder,
        position: Int,
    ) {
        bindMessage(holder, position)
    }
}
