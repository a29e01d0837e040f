/*
 * Lists the reactions on a message. Each row shows either an emoji with its name or, when no emoji
 * name is set, the reacting sender's avatar and display name. decodeEmoji turns the stored code
 * string into the emoji text that is shown.
 */
package app.community.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachment.ChannelUtils
import app.attachment.MediaPicker
import bindings.ItemReactionBinding
import com.galridex.reader.community.Reaction
import app.html.HtmlUtils

class ReactionAdapter(
    private val activity: AppCompatActivity,
    private val reactionsList: ArrayList<Reaction>
) : RecyclerView.Adapter<ReactionAdapter.ReactionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReactionViewHolder {
        val binding = ItemReactionBinding.inflate(LayoutInflater.from(activity), parent, false)
        return ReactionViewHolder(binding)
    }

    override fun getItemCount(): Int = reactionsList.size

    override fun onBindViewHolder(holder: ReactionViewHolder, position: Int) {
        bindReaction(holder, position)
    }

    private fun bindReaction(holder: ReactionViewHolder, position: Int) {
        val reaction = reactionsList[position]
        // A non-empty emoji name requires a non-null emojiCode, or the !! throws. Both branches
        // set the visibility of layoutAvatar and txtEmoji, so recycled holders show the right
        // mode.
        if (!reaction.emojiName.isNullOrEmpty()) {
            holder.binding.layoutAvatar.visibility = View.GONE
            holder.binding.txtEmoji.visibility = View.VISIBLE
            holder.binding.txtName.text = reaction.emojiName
            holder.binding.txtEmoji.text = decodeEmoji(reaction.emojiCode!!)
        }else{
            val sender = reaction.sender
            MediaPicker.loadImage(
                holder.binding.imgAvatar,
                sender?.avatar,
                holder.binding.txtAvatarInitials,
                ChannelUtils.getDisplayName(sender),
                sender?.avatarColor
            )
            holder.binding.txtName.text = sender?.let { ChannelUtils.getDisplayName(it) }
            holder.binding.layoutAvatar.visibility = View.VISIBLE
            holder.binding.txtEmoji.visibility = View.GONE
        }
    }

    // Input has the form "<fallback>^^^<hex code point>"
    fun decodeEmoji(s: String): String {
        // The input must contain "^^^": without it, parts has one element and parts[1] throws. The
        // hex part is wrapped as an HTML numeric entity and then unescaped.
        val parts = s.split("^^^")
        val convertedEmoji = HtmlUtils.unescapeHtml("&#x${parts[1]};")
         // A decoded result of one to three UTF-16 chars is shown as the emoji, so a single code
         // point above FFFF, which takes two chars, passes. Four or more chars fall back to the
         // formatted text before the separator.
         return if (convertedEmoji.length >= 4) {
             ChannelUtils.formatText(parts[0]).toString()
        } else {
             convertedEmoji
        }
    }

    class ReactionViewHolder(val binding: ItemReactionBinding) : RecyclerView.ViewHolder(binding.root)
}
